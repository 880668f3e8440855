/*
 * Switches the messenger feature on or off for an operator, with a single boolean encoded and
 * decoded. After NetworkSecurity.isAuthenticated and m_20310_(2) pass, handle sets the value in
 * MessengerSettingsManager and saves it through ClassConfigData. It then broadcasts
 * SyncMessengerSettingsPacket to all clients and confirms to the admin.
 */
package com.example.classmod.network;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.MessengerSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminSaveMessengerSettingsPacket {
    private final boolean enabled;

    public AdminSaveMessengerSettingsPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(AdminSaveMessengerSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static AdminSaveMessengerSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminSaveMessengerSettingsPacket(buf.readBoolean());
    }

    public static void handle(AdminSaveMessengerSettingsPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(admin) || !admin.m_20310_(2)) {
                return;
            }

            MessengerSettingsManager.setMessengerEnabled(msg.enabled);
            ClassConfigData.saveMessengerSettings();
            // The broadcast reads the value back from the manager after setting it, while the
            // admin's confirmation below uses msg.enabled. The two match only if the manager
            // stores exactly what it was given.
            ModNetwork
                    .sendToAll(new SyncMessengerSettingsPacket(MessengerSettingsManager.isMessengerEnabled()));

            admin.m_213846_(Component.m_237110_("classmod.messenger.admin.saved",
                    Component.m_237115_(msg.enabled ? "classmod.gui.state.enabled"
                            : "classmod.gui.state.disabled")));
        });
        ctx.get().setPacketHandled(true);
    }
}
