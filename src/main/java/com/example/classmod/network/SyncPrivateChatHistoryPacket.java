/*
 * Sends one owner's private chat history to the client. The layout is the owner name, a message
 * count, and then for each message the sender, recipient, message text and long timestamp. handle
 * gives the owner and lines to setPrivateChatHistory on the game thread.
 */
package com.example.classmod.network;

import com.example.classmod.data.PrivateChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPrivateChatHistoryPacket {
	private final String ownerName;
	private final List<PrivateChatMessage> lines;

	public SyncPrivateChatHistoryPacket(String ownerName, List<PrivateChatMessage> lines) {
		// A null owner becomes an empty string. A null list becomes empty, and any other list goes
		// through List.copyOf, which makes an unmodifiable copy and throws on null elements.
		this.ownerName = ownerName == null ? "" : ownerName;
		this.lines = lines == null ? List.of() : List.copyOf(lines);
	}

	public static void encode(SyncPrivateChatHistoryPacket msg, FriendlyByteBuf buf) {
		buf.m_130070_(msg.ownerName);
		buf.m_130130_(msg.lines.size());
		for (PrivateChatMessage line : msg.lines) {
			// Null sender, recipient or message values are written as empty strings, so no entry
			// breaks encoding.
			buf.m_130070_(line.senderName() == null ? "" : line.senderName());
			buf.m_130070_(line.recipientName() == null ? "" : line.recipientName());
			// The message text is written with 32767, and decode reads it with the same value.
			buf.m_130072_(line.message() == null ? "" : line.message(), 32767);
			buf.writeLong(line.timestamp());
		}
	}

	public static SyncPrivateChatHistoryPacket decode(FriendlyByteBuf buf) {
		String ownerName = buf.m_130277_();
		int size = buf.m_130242_();
		List<PrivateChatMessage> lines = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// The arguments are evaluated left to right, which matches the write order of sender,
			// recipient, text and timestamp.
			lines.add(new PrivateChatMessage(
					buf.m_130277_(),
					buf.m_130277_(),
					buf.m_130136_(32767),
					buf.readLong()
			));
		}
		return new SyncPrivateChatHistoryPacket(ownerName, lines);
	}

	public static void handle(SyncPrivateChatHistoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setPrivateChatHistory(msg.ownerName, msg.lines));
		ctx.get().setPacketHandled(true);
	}
}
