/*
 * Sends a whole screenshot in one packet, with sender, recipient and timestamp, and passes it
 * unchanged to the client access holder's addPrivateScreenshot. Unlike the chunked delivery
 * packet, this handler applies no size or name checks before passing the bytes on.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PrivateScreenshotDeliveryPacket {

    private final String senderName;
    private final String recipientName;
    private final byte[] imagePng;
    private final long timestamp;

    public PrivateScreenshotDeliveryPacket(String senderName, String recipientName, byte[] imagePng, long timestamp) {
        this.senderName = senderName == null ? "" : senderName;
        this.recipientName = recipientName == null ? "" : recipientName;
        // A null image becomes an empty array and null names become empty strings, so encode never
        // sees null.
        this.imagePng = imagePng == null ? new byte[0] : imagePng;
        this.timestamp = timestamp;
    }

    public static void encode(PrivateScreenshotDeliveryPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.senderName);
        buf.m_130070_(msg.recipientName);
        buf.m_130087_(msg.imagePng);
        buf.writeLong(msg.timestamp);
    }

    /**
     * The reads follow encode's order: sender, recipient, image bytes, then timestamp.
     */
    public static PrivateScreenshotDeliveryPacket decode(FriendlyByteBuf buf) {
        return new PrivateScreenshotDeliveryPacket(
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130052_(),
                buf.readLong()
        );
    }

    public static void handle(PrivateScreenshotDeliveryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientPacketAccessHolder.get().addPrivateScreenshot(msg.senderName, msg.recipientName, msg.imagePng, msg.timestamp)
        );
        ctx.get().setPacketHandled(true);
    }
}
