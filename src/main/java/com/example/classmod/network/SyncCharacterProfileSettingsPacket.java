/*
 * Sends the character profile menu switch to the client as a single boolean. encode writes that
 * boolean and decode reads it back. handle applies it through setCharacterProfileMenuEnabled on
 * the game thread.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncCharacterProfileSettingsPacket {
	private final boolean enabled;

	public SyncCharacterProfileSettingsPacket(boolean enabled) {
		this.enabled = enabled;
	}

	public static void encode(SyncCharacterProfileSettingsPacket msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.enabled);
	}

	public static SyncCharacterProfileSettingsPacket decode(FriendlyByteBuf buf) {
		return new SyncCharacterProfileSettingsPacket(buf.readBoolean());
	}

	public static void handle(SyncCharacterProfileSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// The write to client state is queued rather than run on the network thread.
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setCharacterProfileMenuEnabled(msg.enabled));
		ctx.get().setPacketHandled(true);
	}
}
