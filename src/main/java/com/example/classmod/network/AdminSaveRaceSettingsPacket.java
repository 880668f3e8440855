/*
 * Carries an admin's race-selection settings from client to server as three flags plus a list of
 * race entry strings. encode writes the flags, then a count, then each entry, and decode must read
 * them back in exactly that order. handle runs on the server work queue and acts only for an
 * authenticated sender that passes m_20310_(2). It then stores the settings in
 * RaceSettingsManager, persists them through ClassConfigData, broadcasts the stored state to every
 * player as a SyncRaceSettingsPacket and confirms to the admin.
 */
package com.example.classmod.network;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.RaceSettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminSaveRaceSettingsPacket {
    private final boolean enabled;
    private final boolean requireBeforeClassSelection;
    private final boolean requireBeforeSideSelection;
    private final List<String> raceEntries;

    public AdminSaveRaceSettingsPacket(boolean enabled, boolean requireBeforeClassSelection, boolean requireBeforeSideSelection, List<String> raceEntries) {
        this.enabled = enabled;
        this.requireBeforeClassSelection = requireBeforeClassSelection;
        this.requireBeforeSideSelection = requireBeforeSideSelection;
        // A null list becomes empty so encode can always call size(). List.copyOf gives an
        // unmodifiable list, so later changes to the caller's list do not reach the packet, and a
        // null element inside the list makes this constructor throw.
        this.raceEntries = raceEntries == null ? List.of() : List.copyOf(raceEntries);
    }

    public static void encode(AdminSaveRaceSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.writeBoolean(msg.requireBeforeClassSelection);
        buf.writeBoolean(msg.requireBeforeSideSelection);
        buf.m_130130_(msg.raceEntries.size());
        for (String entry : msg.raceEntries) {
            buf.m_130070_(entry);
        }
    }

    public static AdminSaveRaceSettingsPacket decode(FriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        boolean requiredClass = buf.readBoolean();
        boolean requiredSide = buf.readBoolean();
        // The count goes through NetworkDecodeUtil.readBoundedVarInt with 128 and the label
        // "races" before it sizes the list and drives the loop; each entry is then read with a
        // 2048 limit.
        int count = NetworkDecodeUtil.readBoundedVarInt(buf, 128, "races");
        List<String> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(buf.m_130136_(2048));
        }
        return new AdminSaveRaceSettingsPacket(enabled, requiredClass, requiredSide, entries);
    }

    public static void handle(AdminSaveRaceSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (NetworkSecurity.isAuthenticated(admin) && admin.m_20310_(2)) {
                RaceSettingsManager.setSettings(msg.enabled, msg.requireBeforeClassSelection, msg.requireBeforeSideSelection, msg.raceEntries);
                ClassConfigData.saveRaceSettings();
                // The broadcast is built from RaceSettingsManager's getters after setSettings and
                // the save, so clients receive what the manager kept rather than the raw packet
                // values.
                ModNetwork.sendToAll(new SyncRaceSettingsPacket(RaceSettingsManager.isRaceSelectionEnabled(), RaceSettingsManager.isRaceRequiredBeforeClassSelection(), RaceSettingsManager.isRaceRequiredBeforeSideSelection(), RaceSettingsManager.getRaceEntries()));
                // The confirmation states only the enabled flag, chosen from msg.enabled.
                admin.m_213846_(Component.m_237110_("classmod.race.admin.saved", Component.m_237115_(msg.enabled ? "classmod.gui.state.enabled" : "classmod.gui.state.disabled")));
            }
        });
        // The packet is marked handled at once, before the queued work runs; a sender who fails
        // the check gets no reply at all.
        ctx.get().setPacketHandled(true);
    }
}
