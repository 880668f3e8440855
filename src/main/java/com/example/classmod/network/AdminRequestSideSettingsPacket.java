/*
 * A payload-free request by which an admin client asks for the side settings. The reply goes only
 * to the sender, with the same three values that are broadcast after a side reload.
 */
package com.example.classmod.network;

import com.example.classmod.data.SideSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminRequestSideSettingsPacket {

    public static void encode(AdminRequestSideSettingsPacket msg, FriendlyByteBuf buf) {
    }

    public static AdminRequestSideSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminRequestSideSettingsPacket();
    }

    public static void handle(AdminRequestSideSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // Senders failing either check are ignored. Unlike AdminReloadSideSettingsPacket,
            // nothing is reloaded from disk, and only the asking admin receives the current
            // values.
            if (NetworkSecurity.isAuthenticated(admin) && admin.m_20310_(2)) {
                ModNetwork.sendToPlayer(new SyncSideSettingsPacket(
                        SideSettingsManager.isSideSelectionEnabled(),
                        SideSettingsManager.isSideRequiredBeforeClassSelection(),
                        SideSettingsManager.getSideEntries()
                ), admin);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
