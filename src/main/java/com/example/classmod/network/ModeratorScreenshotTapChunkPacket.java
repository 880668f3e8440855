/*
 * Reassembles an image sent in chunks and passes it to the client access object as a moderator
 * screenshot line once every chunk has arrived. Each chunk is checked by isValid and then stored
 * in a static map of Assembly objects, keyed by delivery id, sender, recipient and timestamp.
 * handle prunes expired entries before each lookup. A chunk-count mismatch or a failed put
 * discards the whole assembly. A complete assembly is removed from the map, joined in index order
 * and delivered if the result is non-empty.
 */
package com.example.classmod.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ModeratorScreenshotTapChunkPacket {
    /**
     * Measured from the arrival of an assembly's first chunk, not from its latest chunk.
     */
    private static final long ASSEMBLY_TTL_MS = 60_000L;
    /**
     * Partial images in progress, shared by every packet instance.
     */
    private static final Map<Key, Assembly> ASSEMBLIES = new ConcurrentHashMap<>();

    private final long deliveryId;
    private final String senderName;
    private final String recipientName;
    private final int totalChunks;
    private final int chunkIndex;
    private final long timestamp;
    private final byte[] chunkBytes;

    public ModeratorScreenshotTapChunkPacket(long deliveryId, String senderName, String recipientName, int totalChunks, int chunkIndex, long timestamp, byte[] chunkBytes) {
        this.deliveryId = deliveryId;
        this.senderName = senderName == null ? "" : senderName;
        this.recipientName = recipientName == null ? "" : recipientName;
        this.totalChunks = totalChunks;
        this.chunkIndex = chunkIndex;
        this.timestamp = timestamp;
        this.chunkBytes = chunkBytes == null ? new byte[0] : chunkBytes;
    }

    /**
     * Field order must match decode exactly.
     */
    public static void encode(ModeratorScreenshotTapChunkPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.deliveryId);
        buf.m_130070_(msg.senderName);
        buf.m_130070_(msg.recipientName);
        buf.m_130130_(msg.totalChunks);
        buf.m_130130_(msg.chunkIndex);
        buf.writeLong(msg.timestamp);
        buf.m_130087_(msg.chunkBytes);
    }

    public static ModeratorScreenshotTapChunkPacket decode(FriendlyByteBuf buf) {
        return new ModeratorScreenshotTapChunkPacket(
                buf.readLong(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readLong(),
                buf.m_130052_()
        );
    }

    public static void handle(ModeratorScreenshotTapChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (!isValid(msg)) {
                return;
            }

            // Runs before the lookup, so an expired assembly with the same key is dropped and
            // started afresh rather than extended.
            cleanupExpired();

            Key key = new Key(msg.deliveryId, msg.senderName, msg.recipientName, msg.timestamp);
            // The first chunk seen for a key fixes totalChunks and the creation time.
            Assembly assembly = ASSEMBLIES.computeIfAbsent(
                    key,
                    ignored -> new Assembly(msg.totalChunks, System.currentTimeMillis())
            );

            // A chunk that claims a different total, or a put that fails, throws away everything
            // gathered for this key.
            if (assembly.totalChunks != msg.totalChunks || !assembly.put(msg.chunkIndex, msg.chunkBytes)) {
                ASSEMBLIES.remove(key);
                return;
            }

            if (!assembly.complete()) {
                return;
            }

            // Removed before joining, so a repeated chunk arriving later starts a new assembly
            // instead of causing a second delivery.
            ASSEMBLIES.remove(key);
            byte[] image = assembly.join();
            if (image.length != 0) {
                ClientPacketAccessHolder.get().addModeratorScreenshotLine(msg.senderName, msg.recipientName, image, msg.timestamp);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Accepts non-blank names, 1 to 128 chunks, an index below the total and chunks of 1 to 24000
     * bytes; for example, totalChunks 3 allows indexes 0, 1 and 2.
     */
    private static boolean isValid(ModeratorScreenshotTapChunkPacket msg) {
        if (msg.senderName.isBlank() || msg.recipientName.isBlank()) {
            return false;
        }
        if (msg.totalChunks <= 0 || msg.totalChunks > 128) {
            return false;
        }
        if (msg.chunkIndex < 0 || msg.chunkIndex >= msg.totalChunks) {
            return false;
        }
        return msg.chunkBytes.length > 0
                && msg.chunkBytes.length <= 24000;
    }

    private static void cleanupExpired() {
        long now = System.currentTimeMillis();
        // An entry whose age is 60,001 ms is removed; one at exactly 60,000 ms stays.
        ASSEMBLIES.entrySet().removeIf(entry -> now - entry.getValue().createdAtMs > ASSEMBLY_TTL_MS);
    }

    /**
     * All four fields must match for chunks to join the same assembly.
     */
    private record Key(long deliveryId, String sender, String recipient, long timestamp) {
    }

    private static final class Assembly {
        private final byte[][] chunks;
        private final boolean[] present;
        private final int totalChunks;
        private int presentCount;
        private int bytes;
        private final long createdAtMs;

        private Assembly(int totalChunks, long createdAtMs) {
            this.totalChunks = totalChunks;
            this.createdAtMs = createdAtMs;
            this.chunks = new byte[totalChunks][];
            this.present = new boolean[totalChunks];
        }

        /**
         * A repeated index returns true without replacing the stored chunk or counting it again.
         * put returns false for a bad index, an empty chunk, or a running total above 1,800,000
         * bytes. For example, 75 chunks of 24000 bytes reach exactly 1,800,000 and still pass.
         */
        private boolean put(int index, byte[] chunk) {
            if (index < 0 || index >= totalChunks || chunk == null || chunk.length == 0) {
                return false;
            }
            if (present[index]) {
                return true;
            }
            chunks[index] = chunk;
            present[index] = true;
            presentCount++;
            bytes += chunk.length;
            return bytes <= 1800000;
        }

        private boolean complete() {
            return presentCount == totalChunks;
        }

        private byte[] join() {
            // The output is sized by the running total, which equals the sum of the stored lengths
            // because a repeated index is never added twice.
            byte[] out = new byte[bytes];
            int offset = 0;
            for (byte[] chunk : chunks) {
                // A missing chunk yields an empty array, which handle treats as nothing to
                // deliver.
                if (chunk == null) {
                    return new byte[0];
                }
                System.arraycopy(chunk, 0, out, offset, chunk.length);
                offset += chunk.length;
            }
            return out;
        }
    }
}
