/*
 * Answers a client's request for the names of online players, rate-limited per player UUID to one
 * reply every 500 ms. Requests inside that window are dropped with no reply. Names come from each
 * online player's m_36316_() getName(), skipping null or blank ones. The list goes back only to
 * the requester as a SyncOnlinePlayersPacket.
 */
package com.example.classmod.network;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestOnlinePlayersPacket {

    /**
     * Holds the time of each player's last accepted request, keyed by UUID and shared across all
     * handler calls.
     */
    private static final Map<java.util.UUID, Long> LAST_REQUEST_MS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final long REQUEST_COOLDOWN_MS = 500L;

    public static void encode(RequestOnlinePlayersPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestOnlinePlayersPacket decode(FriendlyByteBuf buf) {
        return new RequestOnlinePlayersPacket();
    }

    public static void handle(RequestOnlinePlayersPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer requester = ctx.get().getSender();
            // The handler also stops if the requester's f_8924_ is null, because the player list
            // is reached through it below.
            if (!NetworkSecurity.isAuthenticated(requester) || requester.f_8924_ == null) {
                return;
            }

            long now = System.currentTimeMillis();
            // A missing entry reads as 0, so a player's first request always passes. Example: a
            // request accepted at 1,000 ms makes one at 1,400 ms fail (400 < 500), while one at
            // 1,500 ms is accepted.
            long last = LAST_REQUEST_MS.getOrDefault(requester.m_20148_(), 0L);
            if (now - last < REQUEST_COOLDOWN_MS) {
                return;
            }
            // The time is updated only for accepted requests, so rejected requests do not extend
            // the wait.
            LAST_REQUEST_MS.put(requester.m_20148_(), now);

            java.util.List<ServerPlayer> players = requester.f_8924_.m_6846_().m_11314_();

            java.util.List<String> names = new java.util.ArrayList<>(players.size());
            for (ServerPlayer p : players) {
                String name = p.m_36316_().getName();
                if (name == null || name.isBlank()) {
                    continue;
                }
                names.add(name);
            }

            ModNetwork.sendToPlayer(new SyncOnlinePlayersPacket(names), requester);
        });
        ctx.get().setPacketHandled(true);
    }
}
