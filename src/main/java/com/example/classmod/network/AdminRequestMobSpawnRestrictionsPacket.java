/*
 * A payload-free request by which an admin client asks for the blocked entity ids. The server
 * returns them only to the sender in a SyncMobSpawnRestrictionsPacket.
 */
package com.example.classmod.network;

import com.example.classmod.data.MobSpawnRestrictionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminRequestMobSpawnRestrictionsPacket {

    public static void encode(AdminRequestMobSpawnRestrictionsPacket msg, FriendlyByteBuf buf) {
    }

    public static AdminRequestMobSpawnRestrictionsPacket decode(FriendlyByteBuf buf) {
        return new AdminRequestMobSpawnRestrictionsPacket();
    }

    public static void handle(AdminRequestMobSpawnRestrictionsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // The sender must pass both checks, or no reply is sent. This lets a permitted player
            // refresh the same list that initializeAuthenticatedPlayer sends at login.
            if (NetworkSecurity.isAuthenticated(admin) && admin.m_20310_(2)) {
                ModNetwork.sendToPlayer(new SyncMobSpawnRestrictionsPacket(
                        MobSpawnRestrictionManager.getBlockedEntityIds()
                ), admin);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
