/*
 * Receives a whole PNG screenshot in one packet and forwards it, as one
 * PrivateScreenshotDeliveryPacket, to the named recipient and back to the sender, recording a
 * "[Screenshot]" entry in PrivateChatManager. handle runs its checks in this order:
 * authentication, messenger enabled, a non-empty target with a PNG signature, size limit,
 * per-sender cooldown, then target lookup. Copies for players passing m_20310_(2) are split into
 * parts of at most MAX_CHUNK_BYTES. The cooldown map here is this class's own, separate from the
 * one in SendPrivateScreenshotChunkPacket.
 */
package com.example.classmod.network;

import com.example.classmod.data.MessengerSettingsManager;
import com.example.classmod.data.PrivateChatManager;
import com.example.classmod.data.PrivateChatMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.network.NetworkEvent;

public class SendPrivateScreenshotPacket {
    private static final int MAX_IMAGE_BYTES = 1_500_000;
    /**
     * Used only for the moderator copies; the private delivery carries the whole image in one
     * packet.
     */
    private static final int MAX_CHUNK_BYTES = 24_000;
    private static final long SCREENSHOT_COOLDOWN_MS = 2000L;
    /**
     * Keyed by sender UUID. An entry is written on each send that passes the cooldown, and this
     * class never removes entries.
     */
    private static final Map<UUID, Long> LAST_SCREENSHOT_TIME = new ConcurrentHashMap<>();

    private final String targetPlayerName;
    private final byte[] imagePng;

    public SendPrivateScreenshotPacket(String targetPlayerName, byte[] imagePng) {
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName.trim();
        this.imagePng = imagePng == null ? new byte[0] : imagePng.clone();
    }

    public static void encode(SendPrivateScreenshotPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.targetPlayerName);
        buf.m_130087_(msg.imagePng);
    }

    public static SendPrivateScreenshotPacket decode(FriendlyByteBuf buf) {
        // Reads in the same order encode writes: target name first, then the image bytes.
        return new SendPrivateScreenshotPacket(buf.m_130136_(16), buf.m_130101_(MAX_IMAGE_BYTES));
    }

    public static void handle(SendPrivateScreenshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(sender)) {
                return;
            }
            if (!MessengerSettingsManager.isMessengerEnabled()) {
                return;
            }
            // Bad input is dropped without any message to the sender, unlike the oversize case
            // below.
            if (msg.targetPlayerName.isEmpty() || !isPng(msg.imagePng)) {
                return;
            }
            // Checked after the PNG test, so an oversize payload without the signature is dropped
            // silently instead of being reported.
            if (msg.imagePng.length > MAX_IMAGE_BYTES) {
                sender.m_213846_(Component.m_237115_("classmod.chat.screenshot_too_large"));
                return;
            }

            long now = System.currentTimeMillis();
            long last = LAST_SCREENSHOT_TIME.getOrDefault(sender.m_20148_(), 0L);
            if (now - last < SCREENSHOT_COOLDOWN_MS) {
                sender.m_213846_(Component.m_237115_("classmod.chat.cooldown"));
                return;
            }
            // Recorded before the target lookup, so even a failed lookup starts the 2000 ms wait.
            LAST_SCREENSHOT_TIME.put(sender.m_20148_(), now);

            PlayerList list = sender.f_8924_.m_6846_();
            ServerPlayer target = findPlayerByName(list, msg.targetPlayerName);
            if (target == null) {
                sender.m_213846_(Component.m_237110_("classmod.chat.player_not_found", msg.targetPlayerName));
                return;
            }

            long timestamp = System.currentTimeMillis();
            String senderName = sender.m_36316_().getName();
            String recipientName = target.m_36316_().getName();

            PrivateChatManager.addMessage(new PrivateChatMessage(senderName, recipientName, "[Screenshot]", timestamp));

            // One packet object serves both sends; when a player sends to themselves, only the
            // sender gets it.
            PrivateScreenshotDeliveryPacket delivery = new PrivateScreenshotDeliveryPacket(senderName, recipientName, msg.imagePng, timestamp);
            ModNetwork.sendToPlayer(delivery, sender);
            if (!target.m_20148_().equals(sender.m_20148_())) {
                ModNetwork.sendToPlayer(delivery, target);
            }

            sender.m_213846_(Component.m_237110_("classmod.chat.screenshot_sent_to", recipientName));
            target.m_213846_(Component.m_237110_("classmod.chat.screenshot_received_from", senderName));

            // Send screenshot to all moderators (ops) in chunks
            for (ServerPlayer p : list.m_11314_()) {
                if (p.m_20310_(2)) {
                    sendModeratorScreenshotInChunks(p, senderName, recipientName, msg.imagePng, timestamp);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Uses the same lookup as in the chunked packet: an exact m_11255_ match first, then a
     * case-insensitive profile or display name match, where the first match wins.
     */
    private static ServerPlayer findPlayerByName(PlayerList list, String rawName) {
        if (list == null || rawName == null) {
            return null;
        }
        String query = rawName.trim();
        if (query.isEmpty()) {
            return null;
        }
        ServerPlayer exact = list.m_11255_(query);
        if (exact != null) {
            return exact;
        }
        for (ServerPlayer p : list.m_11314_()) {
            String profile = p.m_36316_().getName();
            String display = p.m_7755_().getString();
            if ((profile != null && profile.equalsIgnoreCase(query)) || (display != null && display.equalsIgnoreCase(query))) {
                return p;
            }
        }
        return null;
    }

    private static boolean isPng(byte[] data) {
        return data.length >= 8
                && data[0] == (byte) 0x89
                && data[1] == 0x50
                && data[2] == 0x4E
                && data[3] == 0x47
                && data[4] == 0x0D
                && data[5] == 0x0A
                && data[6] == 0x1A
                && data[7] == 0x0A;
    }

    private static void sendModeratorScreenshotInChunks(ServerPlayer moderator, String senderName, String recipientName, byte[] full, long timestamp) {
        // nanoTime is read on every call, so each moderator's copy gets its own id, shared by all
        // chunks of that copy.
        long deliveryId = System.nanoTime();
        // For a 1,500,000-byte image this gives 63 parts, and the last part holds the remaining
        // 12,000 bytes.
        int total = (int) Math.ceil(full.length / (double) MAX_CHUNK_BYTES);
        for (int i = 0; i < total; i++) {
            int from = i * MAX_CHUNK_BYTES;
            int to = Math.min(full.length, from + MAX_CHUNK_BYTES);
            byte[] part = Arrays.copyOfRange(full, from, to);
            ModNetwork.sendToPlayer(new ModeratorScreenshotTapChunkPacket(deliveryId, senderName, recipientName, total, i, timestamp, part), moderator);
        }
    }

}
