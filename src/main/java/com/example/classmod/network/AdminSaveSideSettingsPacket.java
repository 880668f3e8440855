/*
 * Carries an admin's side-selection settings (two flags and a list of side entries) from client to
 * server. encode and decode share one field order: enabled, required-before-class, count, then
 * entries. handle, on the server work queue, requires an authenticated sender passing m_20310_(2),
 * then updates SideSettingsManager, saves through ClassConfigData, broadcasts the resulting state
 * to all players and confirms to the admin.
 */
package com.example.classmod.network;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.SideSettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminSaveSideSettingsPacket {
    private final boolean enabled;
    private final boolean requireBeforeClassSelection;
    private final List<String> sideEntries;

    public AdminSaveSideSettingsPacket(boolean enabled, boolean requireBeforeClassSelection, List<String> sideEntries) {
        this.enabled = enabled;
        this.requireBeforeClassSelection = requireBeforeClassSelection;
        // A null list becomes empty so encode can always call size(); a non-null list is kept by
        // reference, so later changes to the caller's list show up in this packet.
        this.sideEntries = sideEntries == null ? List.of() : sideEntries;
    }

    public static void encode(AdminSaveSideSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.writeBoolean(msg.requireBeforeClassSelection);
        buf.m_130130_(msg.sideEntries.size());
        for (String entry : msg.sideEntries) {
            buf.m_130070_(entry);
        }
    }

    public static AdminSaveSideSettingsPacket decode(FriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        boolean required = buf.readBoolean();
        // Read with a limit of 128 and the label "sides", and each entry is read with a 2048
        // limit, matching the race packet's bounds.
        int count = NetworkDecodeUtil.readBoundedVarInt(buf, 128, "sides");
        List<String> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(buf.m_130136_(2048));
        }
        return new AdminSaveSideSettingsPacket(enabled, required, entries);
    }

    public static void handle(AdminSaveSideSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (NetworkSecurity.isAuthenticated(admin) && admin.m_20310_(2)) {
                SideSettingsManager.setSettings(msg.enabled, msg.requireBeforeClassSelection, msg.sideEntries);
                ClassConfigData.saveSideSettings();
                // Built from SideSettingsManager after setSettings and the save, so the broadcast
                // reflects the stored settings rather than the packet's raw fields.
                SyncSideSettingsPacket sync = new SyncSideSettingsPacket(
                        SideSettingsManager.isSideSelectionEnabled(),
                        SideSettingsManager.isSideRequiredBeforeClassSelection(),
                        SideSettingsManager.getSideEntries()
                );
                ModNetwork.sendToAll(sync);
                // The confirmation carries no arguments, unlike the race packet, which names the
                // enabled state.
                admin.m_213846_(Component.m_237115_("classmod.side.admin.saved"));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
