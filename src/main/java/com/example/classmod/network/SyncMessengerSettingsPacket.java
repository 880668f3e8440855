/*
 * Sends the messenger switch to the client as one boolean. handle applies it through
 * setMessengerEnabled on the game thread.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncMessengerSettingsPacket {
	private final boolean enabled;

	public SyncMessengerSettingsPacket(boolean enabled) {
		this.enabled = enabled;
	}

	public static void encode(SyncMessengerSettingsPacket msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.enabled);
	}

	public static SyncMessengerSettingsPacket decode(FriendlyByteBuf buf) {
		return new SyncMessengerSettingsPacket(buf.readBoolean());
	}

	public static void handle(SyncMessengerSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// The value is queued onto the game thread, and the packet is marked handled at once.
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setMessengerEnabled(msg.enabled));
		ctx.get().setPacketHandled(true);
	}
}
