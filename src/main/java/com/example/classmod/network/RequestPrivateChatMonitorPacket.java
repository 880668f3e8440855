/*
 * Carries no data; the client sends it to ask for recent private chat messages for monitoring. The
 * handler answers only a sender that passes NetworkSecurity.isAuthenticated and m_20310_(2). It
 * loads messages with PrivateChatManager.getRecentMessages(600) and returns them in a
 * SyncPrivateChatMonitorPacket. Other senders get nothing back and no message.
 */
package com.example.classmod.network;

import com.example.classmod.data.PrivateChatManager;
import com.example.classmod.data.PrivateChatMessage;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestPrivateChatMonitorPacket {

    public static void encode(RequestPrivateChatMonitorPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestPrivateChatMonitorPacket decode(FriendlyByteBuf buf) {
        return new RequestPrivateChatMonitorPacket();
    }

    public static void handle(RequestPrivateChatMonitorPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (NetworkSecurity.isAuthenticated(player) && player.m_20310_(2)) {
                // The list goes into the sync packet unchanged, with no further filtering here.
                List<PrivateChatMessage> lines = PrivateChatManager.getRecentMessages(600);
                ModNetwork.sendToPlayer(new SyncPrivateChatMonitorPacket(lines), player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
