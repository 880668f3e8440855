/*
 * A payload-free request by which an admin client asks for the character profile menu setting. The
 * server replies only to the sender with a SyncCharacterProfileSettingsPacket.
 */
package com.example.classmod.network;

import com.example.classmod.data.CharacterProfileSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminRequestCharacterProfileSettingsPacket {

    public static void encode(AdminRequestCharacterProfileSettingsPacket msg, FriendlyByteBuf buf) {
    }

    public static AdminRequestCharacterProfileSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminRequestCharacterProfileSettingsPacket();
    }

    public static void handle(AdminRequestCharacterProfileSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Both checks must pass, or the request is silently ignored. The flag is read at
            // handling time, so the reply carries the current value rather than the one sent at
            // login.
            if (NetworkSecurity.isAuthenticated(player) && player.m_20310_(2)) {
                ModNetwork.sendToPlayer(new SyncCharacterProfileSettingsPacket(
                        CharacterProfileSettingsManager.isCharacterProfileMenuEnabled()
                ), player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
