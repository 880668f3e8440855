/*
 * Applies an operator's on/off switch for the character profile menu, sent as a single boolean.
 * Once the sender passes NetworkSecurity.isAuthenticated and m_20310_(2), handle updates
 * CharacterProfileSettingsManager and saves through ClassConfigData. It then broadcasts
 * SyncCharacterProfileSettingsPacket carrying the received value and confirms the state to the
 * admin.
 */
package com.example.classmod.network;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.CharacterProfileSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminSaveCharacterProfileSettingsPacket {
    private final boolean enabled;

    public AdminSaveCharacterProfileSettingsPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(AdminSaveCharacterProfileSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static AdminSaveCharacterProfileSettingsPacket decode(FriendlyByteBuf buf) {
        return new AdminSaveCharacterProfileSettingsPacket(buf.readBoolean());
    }

    public static void handle(AdminSaveCharacterProfileSettingsPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // A sender who fails either check is dropped silently. Nothing is changed, saved or
            // sent, and no reply goes back.
            if (!NetworkSecurity.isAuthenticated(admin) || !admin.m_20310_(2)) {
                return;
            }

            CharacterProfileSettingsManager.setCharacterProfileMenuEnabled(msg.enabled);
            ClassConfigData.saveCharacterProfileSettings();
            // The broadcast uses msg.enabled directly instead of reading the value back from the
            // manager.
            ModNetwork.sendToAll(new SyncCharacterProfileSettingsPacket(msg.enabled));

            admin.m_213846_(Component.m_237110_("classmod.profile.admin.saved",
                    Component.m_237115_(msg.enabled ? "classmod.gui.state.enabled"
                            : "classmod.gui.state.disabled")));
        });
        ctx.get().setPacketHandled(true);
    }
}
