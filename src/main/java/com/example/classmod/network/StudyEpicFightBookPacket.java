/*
 * Sends a hand choice from client to server so the server can run skill-book study for the sending
 * player. The hand is the only payload. handle defers the work to the game thread through
 * enqueueWork, and it acts only when NetworkSecurity.isAuthenticated accepts the sender.
 */
package com.example.classmod.network;

import com.example.classmod.event.EpicFightProgressionHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;

public class StudyEpicFightBookPacket {
	private final InteractionHand hand;

	public StudyEpicFightBookPacket(InteractionHand hand) {
		// A null hand becomes MAIN_HAND, so encode never writes null and a decoded packet always
		// names a hand.
		this.hand = hand == null ? InteractionHand.MAIN_HAND : hand;
	}

	public static void encode(StudyEpicFightBookPacket msg, FriendlyByteBuf buf) {
		buf.m_130068_(msg.hand);
	}

	public static StudyEpicFightBookPacket decode(FriendlyByteBuf buf) {
		return new StudyEpicFightBookPacket(buf.m_130066_(InteractionHand.class));
	}

	public static void handle(StudyEpicFightBookPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			// The sender is read inside the queued task. Unless the authentication check passes,
			// nothing happens and no reply is sent.
			if (NetworkSecurity.isAuthenticated(player)) {
				EpicFightProgressionHandler.tryStudySkillBook(player, msg.hand);
			}
		});

		// This marks the packet handled right away, before the queued task has run.
		ctx.get().setPacketHandled(true);
	}
}
