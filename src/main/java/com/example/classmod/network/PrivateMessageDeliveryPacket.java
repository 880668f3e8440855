/*
 * Delivers one private chat message to the client. The sender, recipient, text and timestamp are
 * written in that order and read back in the same order, then passed unchanged to the client
 * access holder's addPrivateMessage.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PrivateMessageDeliveryPacket {

    private final String senderName;
    private final String recipientName;
    private final String message;
    private final long timestamp;

    public PrivateMessageDeliveryPacket(String senderName, String recipientName, String message, long timestamp) {
        // Null strings become empty strings, so encode and the handler always work with non-null
        // text.
        this.senderName = senderName == null ? "" : senderName;
        this.recipientName = recipientName == null ? "" : recipientName;
        this.message = message == null ? "" : message;
        this.timestamp = timestamp;
    }

    public static void encode(PrivateMessageDeliveryPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.senderName);
        buf.m_130070_(msg.recipientName);
        buf.m_130070_(msg.message);
        buf.writeLong(msg.timestamp);
    }

    /**
     * Java evaluates constructor arguments left to right, so these reads follow encode's order:
     * sender, recipient, message, then timestamp.
     */
    public static PrivateMessageDeliveryPacket decode(FriendlyByteBuf buf) {
        return new PrivateMessageDeliveryPacket(
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readLong()
        );
    }

    public static void handle(PrivateMessageDeliveryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientPacketAccessHolder.get().addPrivateMessage(msg.senderName, msg.recipientName, msg.message, msg.timestamp)
        );
        ctx.get().setPacketHandled(true);
    }
}
