/*
 * Rebuilds a screenshot sent as up to 128 chunks and hands the joined bytes to the client once
 * every chunk has arrived. Each chunk is first checked by isValid. It is then filed in the static
 * ASSEMBLIES map, which all deliveries share, under a DeliveryKey of delivery id, sender,
 * recipient and timestamp. A chunk-count mismatch or an oversized total discards the whole
 * assembly. Any assembly older than one minute is dropped whenever a new chunk is handled. When
 * the last chunk lands, the entry is removed and the result goes to addPrivateScreenshot.
 */
package com.example.classmod.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PrivateScreenshotDeliveryChunkPacket {

    /**
     * This one-minute limit is only checked when some chunk arrives, so a stale assembly stays in
     * memory until the next chunk of any delivery.
     */
    private static final long ASSEMBLY_TTL_MS = 60_000L;
    private static final Map<DeliveryKey, DeliveryAssembly> ASSEMBLIES = new ConcurrentHashMap<>();

    private final long deliveryId;
    private final String senderName;
    private final String recipientName;
    private final int totalChunks;
    private final int chunkIndex;
    private final long timestamp;
    private final byte[] chunkBytes;

    public PrivateScreenshotDeliveryChunkPacket(
            long deliveryId,
            String senderName,
            String recipientName,
            int totalChunks,
            int chunkIndex,
            long timestamp,
            byte[] chunkBytes
    ) {
        this.deliveryId = deliveryId;
        this.senderName = senderName == null ? "" : senderName;
        this.recipientName = recipientName == null ? "" : recipientName;
        this.totalChunks = totalChunks;
        this.chunkIndex = chunkIndex;
        this.timestamp = timestamp;
        this.chunkBytes = chunkBytes == null ? new byte[0] : chunkBytes;
    }

    public static void encode(PrivateScreenshotDeliveryChunkPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.deliveryId);
        buf.m_130070_(msg.senderName);
        buf.m_130070_(msg.recipientName);
        buf.m_130130_(msg.totalChunks);
        buf.m_130130_(msg.chunkIndex);
        buf.writeLong(msg.timestamp);
        buf.m_130087_(msg.chunkBytes);
    }

    public static PrivateScreenshotDeliveryChunkPacket decode(FriendlyByteBuf buf) {
        return new PrivateScreenshotDeliveryChunkPacket(
                buf.readLong(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readLong(),
                buf.m_130052_()
        );
    }

    public static void handle(PrivateScreenshotDeliveryChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (!isValid(msg)) {
                return;
            }
            // Expired entries are cleared before the lookup, so a timed-out partial delivery with
            // the same key starts over as a fresh assembly instead of resuming.
            cleanupExpired();

            DeliveryKey key = new DeliveryKey(msg.deliveryId, msg.senderName, msg.recipientName, msg.timestamp);
            // The first chunk for a key fixes totalChunks and the creation time. Later chunks
            // never refresh that time, so a delivery must complete within 60 seconds of its first
            // chunk.
            DeliveryAssembly assembly = ASSEMBLIES.computeIfAbsent(key, ignored -> new DeliveryAssembly(msg.totalChunks, System.currentTimeMillis()));
            // Example: if the first chunk said 4 chunks and a later one says 5, the assembly is
            // thrown away and neither chunk is kept.
            if (assembly.totalChunks != msg.totalChunks) {
                ASSEMBLIES.remove(key);
                return;
            }
            // put returns false once the running total passes its byte cap. Removing the key
            // discards everything received, and any later chunks of that delivery start a new
            // assembly without the earlier ones.
            if (!assembly.put(msg.chunkIndex, msg.chunkBytes)) {
                ASSEMBLIES.remove(key);
                return;
            }

            if (assembly.complete()) {
                ASSEMBLIES.remove(key);
                byte[] png = assembly.join();
                // join returns an empty array if any slot is still null, and this check keeps such
                // a result from reaching the client.
                if (png.length == 0) {
                    return;
                }
                ClientPacketAccessHolder.get().addPrivateScreenshot(msg.senderName, msg.recipientName, png, msg.timestamp);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Accepts only non-blank names, 1 to 128 chunks, an index inside that range and a chunk of 1
     * to 24,000 bytes. Note that 128 chunks of 24,000 bytes is 3,072,000 bytes, above the
     * 1,800,000 byte total that put allows, so the total cap can reject a delivery the per-chunk
     * limits would pass.
     */
    private static boolean isValid(PrivateScreenshotDeliveryChunkPacket msg) {
        if (msg.senderName.isBlank() || msg.recipientName.isBlank()) {
            return false;
        }
        if (msg.totalChunks <= 0 || msg.totalChunks > 128) {
            return false;
        }
        if (msg.chunkIndex < 0 || msg.chunkIndex >= msg.totalChunks) {
            return false;
        }
        if (msg.chunkBytes.length <= 0 || msg.chunkBytes.length > 24_000) {
            return false;
        }
        return true;
    }

    private static void cleanupExpired() {
        long now = System.currentTimeMillis();
        ASSEMBLIES.entrySet().removeIf(e -> now - e.getValue().createdAtMs > ASSEMBLY_TTL_MS);
    }

    /**
     * Record equality compares all four fields, so chunks that differ only in timestamp build
     * separate assemblies.
     */
    private record DeliveryKey(long deliveryId, String sender, String recipient, long timestamp) {}

    private static final class DeliveryAssembly {
        private final byte[][] chunks;
        private final boolean[] present;
        private final int totalChunks;
        private int presentCount;
        private int bytes;
        private final long createdAtMs;

        private DeliveryAssembly(int totalChunks, long createdAtMs) {
            this.totalChunks = totalChunks;
            this.createdAtMs = createdAtMs;
            this.chunks = new byte[totalChunks][];
            this.present = new boolean[totalChunks];
        }

        /**
         * A repeated index returns true without touching the counts, so a resent chunk is harmless
         * and the first copy is kept. The byte total is checked after the chunk is recorded, and
         * exceeding it makes the caller drop the assembly.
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
            if (bytes > 1_800_000) {
                return false;
            }
            return true;
        }

        /**
         * Complete once the number of distinct indices received equals the expected count.
         */
        private boolean complete() {
            return presentCount == totalChunks;
        }

        private byte[] join() {
            // The output is sized from the running byte total, and chunks are copied in index
            // order. Example: chunks of 24,000, 24,000 and 500 bytes give 48,500 bytes, written at
            // offsets 0, 24,000 and 48,000.
            byte[] out = new byte[bytes];
            int off = 0;
            for (byte[] chunk : chunks) {
                if (chunk == null) {
                    return new byte[0];
                }
                System.arraycopy(chunk, 0, out, off, chunk.length);
                off += chunk.length;
            }
            return out;
        }
    }
}
