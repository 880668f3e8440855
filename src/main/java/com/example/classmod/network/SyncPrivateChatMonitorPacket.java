/*
 * Sends chat lines for the client's moderator view. Each line is written as sender, recipient,
 * message and timestamp after a leading count. handle stores the decoded lines through
 * setModeratorChatLines on the game thread.
 */
package com.example.classmod.network;

import com.example.classmod.data.PrivateChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPrivateChatMonitorPacket {
	private final List<PrivateChatMessage> lines;

	public SyncPrivateChatMonitorPacket(List<PrivateChatMessage> lines) {
		// A null list is replaced by an empty one, and otherwise the list is kept as passed.
		this.lines = lines == null ? List.of() : lines;
	}

	public static void encode(SyncPrivateChatMonitorPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.lines.size());
		for (PrivateChatMessage line : msg.lines) {
			// The string fields are written in the same order the PrivateChatMessage constructor
			// takes them in decode.
			buf.m_130070_(line.senderName());
			buf.m_130070_(line.recipientName());
			buf.m_130070_(line.message());
			buf.writeLong(line.timestamp());
		}
	}

	public static SyncPrivateChatMonitorPacket decode(FriendlyByteBuf buf) {
		int size = buf.m_130242_();
		List<PrivateChatMessage> lines = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			// The constructor arguments are read left to right, matching the write order of
			// sender, recipient, message and timestamp.
			lines.add(new PrivateChatMessage(
					buf.m_130277_(),
					buf.m_130277_(),
					buf.m_130277_(),
					buf.readLong()
			));
		}
		return new SyncPrivateChatMonitorPacket(lines);
	}

	public static void handle(SyncPrivateChatMonitorPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setModeratorChatLines(msg.lines));
		ctx.get().setPacketHandled(true);
	}
}
