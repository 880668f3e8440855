/*
 * Lets an admin reload the side settings from disk and pushes them to every client. After the
 * sender passes both checks, handle reloads the settings and builds one sync packet from the fresh
 * values. It sends that packet to all players and confirms to the admin with a translated message.
 */
package com.example.classmod.network;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.SideSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminReloadSideSettingsPacket {

    /**
     * Empty payload: nothing is written, and decode just makes a new instance.
     */
    public static void encode(AdminReloadSideSettingsPacket msg, FriendlyByteBuf buf) {
    }

    public static AdminReloadSideSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminReloadSideSettingsPacket();
    }

    public static void handle(AdminReloadSideSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // Requests from senders who fail either check are dropped without a reply.
            if (NetworkSecurity.isAuthenticated(admin) && admin.m_20310_(2)) {
                // The reload runs before the packet is built, so the packet carries the new
                // values.
                ClassConfigData.reloadSideSettings();

                SyncSideSettingsPacket sync = new SyncSideSettingsPacket(
                        SideSettingsManager.isSideSelectionEnabled(),
                        SideSettingsManager.isSideRequiredBeforeClassSelection(),
                        SideSettingsManager.getSideEntries());
                // Every client is updated, not only the admin who asked.
                ModNetwork.sendToAll(sync);

                admin.m_213846_(Component.m_237115_("classmod.side.admin.reloaded"));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
