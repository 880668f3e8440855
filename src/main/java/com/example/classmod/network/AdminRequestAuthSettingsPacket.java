/*
 * A payload-free request by which an admin client asks for the current authentication setting. The
 * server answers with a SyncAuthSettingsPacket sent only to the sender.
 */
package com.example.classmod.network;

import com.example.classmod.data.AuthSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminRequestAuthSettingsPacket {

    public static void encode(AdminRequestAuthSettingsPacket msg, FriendlyByteBuf buf) {
    }

    public static AdminRequestAuthSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminRequestAuthSettingsPacket();
    }

    public static void handle(AdminRequestAuthSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The sender must pass NetworkSecurity.isAuthenticated and m_20310_(2). Anyone else
            // gets no reply at all. The value is read when the request is handled, so the reply
            // reflects the latest setting.
            if (NetworkSecurity.isAuthenticated(player) && player.m_20310_(2)) {
                ModNetwork.sendToPlayer(new SyncAuthSettingsPacket(
                        AuthSettingsManager.isAuthenticationEnabled()
                ), player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
