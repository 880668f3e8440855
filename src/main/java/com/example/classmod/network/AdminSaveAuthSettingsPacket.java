/*
 * Lets an operator switch authentication on or off, with one boolean as the whole payload. After
 * NetworkSecurity.isAuthenticated and m_20310_(2) pass, handle stores the value in
 * AuthSettingsManager, calls ClassConfigData.saveAuthSettings and broadcasts
 * SyncAuthSettingsPacket to all clients. When disabling, it also sends each online player an
 * AuthResultPacket built to close the auth menu, then confirms the new state to the admin.
 */
package com.example.classmod.network;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.AuthSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class AdminSaveAuthSettingsPacket {
    private final boolean enabled;

    public AdminSaveAuthSettingsPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(AdminSaveAuthSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static AdminSaveAuthSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminSaveAuthSettingsPacket(buf.readBoolean());
    }

    public static void handle(AdminSaveAuthSettingsPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(admin) || !admin.m_20310_(2)) {
                return;
            }

            // The in-memory setting changes first, so the save that follows writes the new value.
            AuthSettingsManager.setAuthenticationEnabled(msg.enabled);
            ClassConfigData.saveAuthSettings();
            ModNetwork.sendToAll(new SyncAuthSettingsPacket(msg.enabled));

            // Only disabling sends anything extra. A single AuthResultPacket is built once and
            // reused for every player, and its message is turned into a plain string with
            // getString here on the server before it is sent.
            if (!msg.enabled) {
                AuthResultPacket closeAuthMenu = new AuthResultPacket(
                        true,
                        false,
                        Component.m_237115_("classmod.auth.disabled_by_admin").getString());

                for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_()
                        .m_11314_()) {
                    ModNetwork.sendToPlayer(closeAuthMenu, player);
                }
            }

            // The enabled or disabled wording is itself a translatable component, nested as the
            // argument of the saved message.
            admin.m_213846_(Component.m_237110_("classmod.auth.admin.saved",
                    Component.m_237115_(msg.enabled ? "classmod.gui.state.enabled"
                            : "classmod.gui.state.disabled")));
        });
        ctx.get().setPacketHandled(true);
    }
}
