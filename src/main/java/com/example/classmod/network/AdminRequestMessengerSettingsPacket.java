/*
 * A payload-free request by which an admin client asks for the messenger setting. The server
 * replies only to the sender with a SyncMessengerSettingsPacket.
 */
package com.example.classmod.network;

import com.example.classmod.data.MessengerSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminRequestMessengerSettingsPacket {

    public static void encode(AdminRequestMessengerSettingsPacket msg, FriendlyByteBuf buf) {
    }

    public static AdminRequestMessengerSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminRequestMessengerSettingsPacket();
    }

    public static void handle(AdminRequestMessengerSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Senders failing NetworkSecurity.isAuthenticated or m_20310_(2) get nothing back.
            // Otherwise the flag is read now, so the reply shows any change made since login.
            if (NetworkSecurity.isAuthenticated(player) && player.m_20310_(2)) {
                ModNetwork.sendToPlayer(new SyncMessengerSettingsPacket(
                        MessengerSettingsManager.isMessengerEnabled()
                ), player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
