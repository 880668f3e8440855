/*
 * Sends one boolean from server to client, and the client stores it through
 * setAuthenticationEnabled on the game thread. encode and decode each handle exactly that one
 * boolean.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAuthSettingsPacket {
	private final boolean enabled;

	public SyncAuthSettingsPacket(boolean enabled) {
		this.enabled = enabled;
	}

	public static void encode(SyncAuthSettingsPacket msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.enabled);
	}

	public static SyncAuthSettingsPacket decode(FriendlyByteBuf buf) {
		return new SyncAuthSettingsPacket(buf.readBoolean());
	}

	public static void handle(SyncAuthSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// The value is applied inside enqueueWork, and the packet is marked handled before the
		// task runs.
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setAuthenticationEnabled(msg.enabled));
		ctx.get().setPacketHandled(true);
	}
}
