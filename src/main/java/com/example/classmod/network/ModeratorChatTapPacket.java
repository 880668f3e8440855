/*
 * Server-to-client message carrying one chat line for the moderator view: sender, recipient, text
 * and a long timestamp, written and read in that order. handle passes the four values to
 * ClientPacketAccessHolder's addModeratorChatLine on the main thread.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ModeratorChatTapPacket {
    private final String senderName;
    private final String recipientName;
    private final String message;
    private final long timestamp;

    public ModeratorChatTapPacket(String senderName, String recipientName, String message, long timestamp) {
        // Null arguments become empty strings, so encode never has to write a null.
        this.senderName = senderName == null ? "" : senderName;
        this.recipientName = recipientName == null ? "" : recipientName;
        this.message = message == null ? "" : message;
        this.timestamp = timestamp;
    }

    public static void encode(ModeratorChatTapPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.senderName);
        buf.m_130070_(msg.recipientName);
        buf.m_130070_(msg.message);
        // The timestamp is written as a raw long and passed on without being interpreted here.
        buf.writeLong(msg.timestamp);
    }

    public static ModeratorChatTapPacket decode(FriendlyByteBuf buf) {
        return new ModeratorChatTapPacket(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readLong());
    }

    public static void handle(ModeratorChatTapPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().addModeratorChatLine(
                msg.senderName,
                msg.recipientName,
                msg.message,
                msg.timestamp
        ));
        ctx.get().setPacketHandled(true);
    }
}
