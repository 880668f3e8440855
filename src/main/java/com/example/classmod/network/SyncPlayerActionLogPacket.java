/*
 * Sends player action log entries to the client. Each entry is written as a long timestamp
 * followed by three strings: player name, action and details. handle gives the decoded entries to
 * setPlayerActionLogs on the game thread.
 */
package com.example.classmod.network;

import com.example.classmod.data.PlayerActionLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPlayerActionLogPacket {
	/**
	 * This limit applies only to the details field, on both write and read. The name and action
	 * fields use 64.
	 */
	private static final int MAX_TEXT = 512;
	private final List<PlayerActionLogEntry> lines;

	public SyncPlayerActionLogPacket(List<PlayerActionLogEntry> lines) {
		// A null list encodes as a count of 0.
		this.lines = lines == null ? List.of() : lines;
	}

	public static void encode(SyncPlayerActionLogPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.lines.size());
		for (PlayerActionLogEntry line : msg.lines) {
			buf.writeLong(line.timestamp());
			buf.m_130072_(line.playerName(), 64);
			buf.m_130072_(line.action(), 64);
			buf.m_130072_(line.details(), MAX_TEXT);
		}
	}

	public static SyncPlayerActionLogPacket decode(FriendlyByteBuf buf) {
		int size = buf.m_130242_();
		List<PlayerActionLogEntry> lines = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// Java evaluates constructor arguments left to right, so these four reads run in the
			// same order encode wrote the fields.
			lines.add(new PlayerActionLogEntry(
					buf.readLong(),
					buf.m_130136_(64),
					buf.m_130136_(64),
					buf.m_130136_(MAX_TEXT)
			));
		}
		return new SyncPlayerActionLogPacket(lines);
	}

	public static void handle(SyncPlayerActionLogPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setPlayerActionLogs(msg.lines));
		ctx.get().setPacketHandled(true);
	}
}
