/*
 * Sends the client a list of player names as a count followed by each name. Both encode and decode
 * pass 64 for every name, so the two sides stay in step. handle stores the list through
 * setOnlinePlayers on the game thread.
 */
package com.example.classmod.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncOnlinePlayersPacket {
	private final List<String> names;

	public SyncOnlinePlayersPacket(List<String> names) {
		// A null list becomes empty, and otherwise the given list is kept as passed.
		this.names = names == null ? List.of() : names;
	}

	public static void encode(SyncOnlinePlayersPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.names.size());
		for (String name : msg.names) {
			// The 64 here must match the value in decode.
			buf.m_130072_(name, 64);
		}
	}

	public static SyncOnlinePlayersPacket decode(FriendlyByteBuf buf) {
		int size = buf.m_130242_();
		List<String> names = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			names.add(buf.m_130136_(64));
		}
		return new SyncOnlinePlayersPacket(names);
	}

	public static void handle(SyncOnlinePlayersPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setOnlinePlayers(msg.names));
		ctx.get().setPacketHandled(true);
	}
}
