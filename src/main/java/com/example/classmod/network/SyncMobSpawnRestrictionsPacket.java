/*
 * Sends a list of blocked entity id strings to the client. The layout is a count followed by one
 * string per id. handle passes the decoded list to setBlockedMobSpawnEntityIds on the game thread.
 */
package com.example.classmod.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncMobSpawnRestrictionsPacket {
	private final List<String> blockedEntityIds;

	public SyncMobSpawnRestrictionsPacket(List<String> blockedEntityIds) {
		// A null list becomes an empty one, so encode writes a count of 0 and no ids.
		this.blockedEntityIds = blockedEntityIds == null ? List.of() : blockedEntityIds;
	}

	public static void encode(SyncMobSpawnRestrictionsPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.blockedEntityIds.size());
		for (String id : msg.blockedEntityIds) {
			buf.m_130070_(id);
		}
	}

	public static SyncMobSpawnRestrictionsPacket decode(FriendlyByteBuf buf) {
		// decode uses a different count method from the int-based list packets, and it must match
		// the one encode uses.
		int size = buf.m_130242_();
		// The list is presized to the received count.
		List<String> ids = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			ids.add(buf.m_130277_());
		}
		return new SyncMobSpawnRestrictionsPacket(ids);
	}

	public static void handle(SyncMobSpawnRestrictionsPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setBlockedMobSpawnEntityIds(msg.blockedEntityIds));
		ctx.get().setPacketHandled(true);
	}
}
