/*
 * Receives a PNG screenshot from a client in numbered chunks, rebuilds it on the server, and
 * forwards it to the named recipient, back to the sender, and to each listed player for whom
 * m_20310_(2) holds. isValidChunk checks each chunk on its own. The chunk is then stored in an
 * UploadAssembly held in the static ASSEMBLIES map, keyed by sender UUID, upload id and
 * lower-cased target name. Once every index is present, the assembly is removed and joined, then
 * checked for size and PNG signature; only after that does the per-sender cooldown apply. Outgoing
 * copies are split again into parts of at most MAX_CHUNK_BYTES, and all of them share one delivery
 * id from DELIVERY_COUNTER.
 */
package com.example.classmod.network;

import com.example.classmod.data.MessengerSettingsManager;
import com.example.classmod.data.PrivateChatManager;
import com.example.classmod.data.PrivateChatMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.network.NetworkEvent;

public class SendPrivateScreenshotChunkPacket {
    /**
     * Caps the assembled image. With 24,000-byte chunks, a full-size image needs ceil(1,500,000 /
     * 24,000) = 63 chunks, which is well under MAX_CHUNKS of 128, so this is the limit that binds.
     */
    private static final int MAX_IMAGE_BYTES = 1_500_000;
    private static final int MAX_CHUNK_BYTES = 24_000;
    private static final int MAX_CHUNKS = 128;
    /**
     * Counts distinct UploadKeys per sender. A chunk for an upload already in ASSEMBLIES is still
     * accepted when the sender is at this limit.
     */
    private static final int MAX_ACTIVE_UPLOADS_PER_PLAYER = 4;
    /**
     * Measured from the first chunk of an upload (createdAtMs), not from the latest one. It is
     * enforced only when cleanupExpiredUploads runs as the next chunk arrives.
     */
    private static final long UPLOAD_TIMEOUT_MS = 45_000L;
    private static final long SCREENSHOT_COOLDOWN_MS = 2000L;
    /**
     * Starts at 1 and is taken once per completed upload, so the sender, recipient and moderator
     * copies of one screenshot carry the same id.
     */
    private static final AtomicLong DELIVERY_COUNTER = new AtomicLong(1L);
    /**
     * Stamped only after a full, valid image has been assembled, so the 2000 ms cooldown gates
     * completed screenshots, not individual chunks.
     */
    private static final Map<UUID, Long> LAST_SCREENSHOT_TIME = new ConcurrentHashMap<>();
    private static final Map<UploadKey, UploadAssembly> ASSEMBLIES = new ConcurrentHashMap<>();

    private final long uploadId;
    private final String targetPlayerName;
    private final int totalChunks;
    private final int chunkIndex;
    private final int fullSizeBytes;
    private final byte[] chunkBytes;

    public SendPrivateScreenshotChunkPacket(long uploadId, String targetPlayerName, int totalChunks, int chunkIndex, int fullSizeBytes, byte[] chunkBytes) {
        this.uploadId = uploadId;
        // Null becomes empty and whitespace is trimmed, so the blank check in isValidChunk and the
        // lower-cased key both see the cleaned name.
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName.trim();
        this.totalChunks = totalChunks;
        this.chunkIndex = chunkIndex;
        this.fullSizeBytes = fullSizeBytes;
        // Copied so that later changes to the caller's array cannot alter the packet. Null becomes
        // an empty array, which isValidChunk rejects.
        this.chunkBytes = chunkBytes == null ? new byte[0] : chunkBytes.clone();
    }

    public static void encode(SendPrivateScreenshotChunkPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.uploadId);
        buf.m_130070_(msg.targetPlayerName);
        buf.m_130130_(msg.totalChunks);
        buf.m_130130_(msg.chunkIndex);
        buf.m_130130_(msg.fullSizeBytes);
        buf.m_130087_(msg.chunkBytes);
    }

    /**
     * Reads the fields in the order encode writes them: id, target name, total chunks, chunk
     * index, full size, then bytes. Changing only one side breaks the wire format.
     */
    public static SendPrivateScreenshotChunkPacket decode(FriendlyByteBuf buf) {
        return new SendPrivateScreenshotChunkPacket(
                buf.readLong(),
                buf.m_130136_(16),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130101_(MAX_CHUNK_BYTES)
        );
    }

    public static void handle(SendPrivateScreenshotChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(sender)) {
                return;
            }
            if (!MessengerSettingsManager.isMessengerEnabled()) {
                return;
            }
            if (!isValidChunk(msg)) {
                return;
            }

            // Expired uploads are dropped before counting, so a stale upload does not hold one of
            // the sender's four slots.
            cleanupExpiredUploads();
            // Lower-casing the target means chunks naming "ABC" and "abc" with the same upload id
            // join one assembly.
            UploadKey key = new UploadKey(sender.m_20148_(), msg.uploadId, msg.targetPlayerName.toLowerCase());
            if (!ASSEMBLIES.containsKey(key) && countUploads(sender.m_20148_()) >= MAX_ACTIVE_UPLOADS_PER_PLAYER) {
                return;
            }

            // The first chunk to arrive, whatever its index, fixes totalChunks and fullSizeBytes
            // for the whole upload.
            UploadAssembly assembly = ASSEMBLIES.computeIfAbsent(key, ignored ->
                    new UploadAssembly(msg.totalChunks, msg.fullSizeBytes, System.currentTimeMillis())
            );

            // A chunk whose totals disagree with the first chunk's discards the whole upload,
            // including the chunks already stored.
            if (assembly.totalChunks != msg.totalChunks || assembly.fullSizeBytes != msg.fullSizeBytes) {
                ASSEMBLIES.remove(key);
                return;
            }

            // putChunk fails once the stored bytes exceed fullSizeBytes. For example, with
            // fullSizeBytes 30,000, chunks of 24,000 and 7,000 add up to 31,000, so the upload is
            // dropped. A resent index is ignored and returns true.
            if (!assembly.putChunk(msg.chunkIndex, msg.chunkBytes)) {
                ASSEMBLIES.remove(key);
                return;
            }

            if (!assembly.isComplete()) {
                return;
            }

            // Removed before any further checks, so every outcome below, success or failure,
            // leaves no entry for this key in ASSEMBLIES.
            ASSEMBLIES.remove(key);

            byte[] full = assembly.join();
            // join returns an empty array on a gap or a size mismatch, and that fails this length
            // check. A size failure and a signature failure both show the same message.
            if (full.length != msg.fullSizeBytes || !isPng(full)) {
                sender.m_213846_(Component.m_237115_("classmod.chat.screenshot_too_large"));
                return;
            }

            // The cooldown is checked only here, after the whole image has arrived. An image
            // rejected here is discarded, not kept for later.
            long now = System.currentTimeMillis();
            long last = LAST_SCREENSHOT_TIME.getOrDefault(sender.m_20148_(), 0L);
            if (now - last < SCREENSHOT_COOLDOWN_MS) {
                sender.m_213846_(Component.m_237115_("classmod.chat.cooldown"));
                return;
            }
            // Stamped before the target lookup, so a send to an unknown name still starts the
            // cooldown.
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

            // Only a "[Screenshot]" placeholder goes into the chat history; the image bytes travel
            // only in the delivery packets.
            PrivateChatManager.addMessage(new PrivateChatMessage(senderName, recipientName, "[Screenshot]", timestamp));

            long deliveryId = DELIVERY_COUNTER.getAndIncrement();
            sendDeliveryInChunks(sender, senderName, recipientName, full, timestamp, deliveryId);
            // A player who sends to themselves gets a single copy, but both confirmation messages
            // below still reach that player.
            if (!target.m_20148_().equals(sender.m_20148_())) {
                sendDeliveryInChunks(target, senderName, recipientName, full, timestamp, deliveryId);
            }

            sender.m_213846_(Component.m_237110_("classmod.chat.screenshot_sent_to", recipientName));
            target.m_213846_(Component.m_237110_("classmod.chat.screenshot_received_from", senderName));

            // Moderator preview via chunked channel
            for (ServerPlayer p : list.m_11314_()) {
                // Each such player gets its own full chunked copy under the same deliveryId as the
                // private delivery. A sender or target who also passes this check receives both
                // kinds of packet.
                if (p.m_20310_(2)) {
                    sendModeratorScreenshotInChunks(p, senderName, recipientName, full, timestamp, deliveryId);
                }
            }
        });
        // Marked handled straight away, while the checks above run later in the queued task.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Tests one chunk's own fields against the fixed limits. Consistency across chunks is checked
     * in handle, against the stored UploadAssembly.
     */
    private static boolean isValidChunk(SendPrivateScreenshotChunkPacket msg) {
        if (msg.targetPlayerName.isBlank()) {
            return false;
        }
        if (msg.fullSizeBytes <= 0 || msg.fullSizeBytes > MAX_IMAGE_BYTES) {
            return false;
        }
        if (msg.totalChunks <= 0 || msg.totalChunks > MAX_CHUNKS) {
            return false;
        }
        if (msg.chunkIndex < 0 || msg.chunkIndex >= msg.totalChunks) {
            return false;
        }
        return msg.chunkBytes.length > 0 && msg.chunkBytes.length <= MAX_CHUNK_BYTES;
    }

    private static void sendDeliveryInChunks(ServerPlayer target, String senderName, String recipientName, byte[] full, long timestamp, long deliveryId) {
        // Example: a 50,000-byte image gives ceil(50,000 / 24,000) = 3 parts of 24,000, 24,000 and
        // 2,000 bytes, with indexes 0 to 2 and a total of 3 in every part.
        int total = (int) Math.ceil(full.length / (double) MAX_CHUNK_BYTES);
        for (int i = 0; i < total; i++) {
            int from = i * MAX_CHUNK_BYTES;
            int to = Math.min(full.length, from + MAX_CHUNK_BYTES);
            byte[] part = Arrays.copyOfRange(full, from, to);
            ModNetwork.sendToPlayer(new PrivateScreenshotDeliveryChunkPacket(deliveryId, senderName, recipientName, total, i, timestamp, part), target);
        }
    }

    /**
     * Uses the same split as sendDeliveryInChunks, but wraps each part in
     * ModeratorScreenshotTapChunkPacket.
     */
    private static void sendModeratorScreenshotInChunks(ServerPlayer moderator, String senderName, String recipientName, byte[] full, long timestamp, long deliveryId) {
        int total = (int) Math.ceil(full.length / (double) MAX_CHUNK_BYTES);
        for (int i = 0; i < total; i++) {
            int from = i * MAX_CHUNK_BYTES;
            int to = Math.min(full.length, from + MAX_CHUNK_BYTES);
            byte[] part = Arrays.copyOfRange(full, from, to);
            ModNetwork.sendToPlayer(new ModeratorScreenshotTapChunkPacket(deliveryId, senderName, recipientName, total, i, timestamp, part), moderator);
        }
    }

    private static void cleanupExpiredUploads() {
        long now = System.currentTimeMillis();
        // Removes every upload older than 45 s, however many chunks it has. It is called only from
        // handle, so when no chunks arrive, stale entries remain.
        ASSEMBLIES.entrySet().removeIf(e -> now - e.getValue().createdAtMs > UPLOAD_TIMEOUT_MS);
    }

    private static long countUploads(UUID senderUuid) {
        // Scans every key in ASSEMBLIES, so its cost grows with all senders' active uploads, not
        // just this sender's.
        return ASSEMBLIES.keySet().stream().filter(key -> key.senderUuid().equals(senderUuid)).count();
    }

    /**
     * Compares the first eight bytes with the fixed PNG file signature; nothing after the header
     * is parsed.
     */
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

    /**
     * Tries m_11255_ with the trimmed name first. Failing that, it does a case-insensitive match
     * against each player's profile name or the string from m_7755_(), and the first match in list
     * order wins.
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

    /**
     * Record equality lets each incoming chunk build a key equal to the stored one for the same
     * upload.
     */
    private record UploadKey(UUID senderUuid, long uploadId, String target) {}

    /**
     * Holds one upload's chunks by index and is reached only through its UploadKey in ASSEMBLIES.
     */
    private static final class UploadAssembly {
        private final byte[][] chunks;
        private final boolean[] present;
        private final int totalChunks;
        private final int fullSizeBytes;
        private final long createdAtMs;
        /**
         * Sum of the stored chunk lengths. putChunk compares it with fullSizeBytes, and join
         * checks it again.
         */
        private int bytesAccumulated;
        private int presentCount;

        private UploadAssembly(int totalChunks, int fullSizeBytes, long createdAtMs) {
            this.totalChunks = totalChunks;
            this.fullSizeBytes = fullSizeBytes;
            this.createdAtMs = createdAtMs;
            this.chunks = new byte[totalChunks][];
            this.present = new boolean[totalChunks];
        }

        private boolean putChunk(int index, byte[] bytes) {
            if (index < 0 || index >= totalChunks || bytes == null || bytes.length == 0) {
                return false;
            }
            if (present[index]) {
                return true;
            }
            // Stores a copy. Because the present check above returns first, the first copy of an
            // index wins, and duplicates add nothing to bytesAccumulated or presentCount.
            chunks[index] = bytes.clone();
            present[index] = true;
            presentCount++;
            bytesAccumulated += bytes.length;
            // The chunk stays stored even when this returns false; handle then discards the whole
            // assembly.
            return bytesAccumulated <= fullSizeBytes;
        }

        private boolean isComplete() {
            // True once every index from 0 to totalChunks - 1 has been stored, because duplicates
            // never increment presentCount.
            return presentCount == totalChunks;
        }

        /**
         * Joins the chunks in index order, not arrival order. An empty result means a chunk is
         * missing or the total differs from fullSizeBytes.
         */
        private byte[] join() {
            byte[] out = new byte[bytesAccumulated];
            int offset = 0;
            for (byte[] chunk : chunks) {
                if (chunk == null) {
                    return new byte[0];
                }
                System.arraycopy(chunk, 0, out, offset, chunk.length);
                offset += chunk.length;
            }
            if (offset != bytesAccumulated || bytesAccumulated != fullSizeBytes) {
                return new byte[0];
            }
            return out;
        }
    }

}
