/*
 * Carries no data; the client sends it to ask for the recent player action log. The handler
 * replies with a SyncPlayerActionLogPacket built from PlayerActionLogManager.recent(1200), but
 * only to a sender that passes NetworkSecurity.isAuthenticated and m_20310_(2). Any other sender
 * gets no reply and no message.
 */
package com.example.classmod.network;

import com.example.classmod.data.PlayerActionLogManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestPlayerActionLogPacket {

    /**
     * There are no fields, so nothing is written, and decode builds a fresh instance.
     */
    public static void encode(RequestPlayerActionLogPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestPlayerActionLogPacket decode(FriendlyByteBuf buf) {
        return new RequestPlayerActionLogPacket();
    }

    public static void handle(RequestPlayerActionLogPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (NetworkSecurity.isAuthenticated(player) && player.m_20310_(2)) {
                ModNetwork.sendToPlayer(
                        new SyncPlayerActionLogPacket(PlayerActionLogManager.recent(1200)),
                        player
                );
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
