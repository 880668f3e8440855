/*
 * Delivers race settings to the client: an enabled flag, two requirement flags and a list of race
 * entry strings. encode writes the three booleans, then the entry count, then each entry, and
 * decode reads them back in exactly that order. Any new field must go at the same position in both
 * methods, or every later read shifts. handle passes the decoded values to the client packet
 * access holder as one call.
 */
package com.example.classmod.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncRaceSettingsPacket {
    private final boolean enabled;
    private final boolean requireBeforeClassSelection;
    private final boolean requireBeforeSideSelection;
    private final List<String> raceEntries;

    public SyncRaceSettingsPacket(boolean enabled, boolean requireBeforeClassSelection, boolean requireBeforeSideSelection,
                                  List<String> raceEntries) {
        this.enabled = enabled;
        this.requireBeforeClassSelection = requireBeforeClassSelection;
        this.requireBeforeSideSelection = requireBeforeSideSelection;
        // A null list becomes empty and any other list is copied into an unmodifiable one, so the
        // caller's later edits can't change what is sent or applied.
        this.raceEntries = raceEntries == null ? List.of() : List.copyOf(raceEntries);
    }

    public static void encode(SyncRaceSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.writeBoolean(msg.requireBeforeClassSelection);
        buf.writeBoolean(msg.requireBeforeSideSelection);
        buf.m_130130_(msg.raceEntries.size());
        for (String entry : msg.raceEntries) {
            buf.m_130070_(entry);
        }
    }

    public static SyncRaceSettingsPacket decode(FriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        boolean requiredClass = buf.readBoolean();
        boolean requiredSide = buf.readBoolean();
        // The count written by encode sets how many entry strings follow; for an empty list it is
        // zero and no strings are read.
        int count = buf.m_130242_();
        List<String> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(buf.m_130277_());
        }
        return new SyncRaceSettingsPacket(enabled, requiredClass, requiredSide, entries);
    }

    public static void handle(SyncRaceSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The settings are applied inside enqueueWork, so the client state changes on the game
        // thread and not on the network thread that decoded the packet.
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setRaceSettings(
                msg.enabled,
                msg.requireBeforeClassSelection,
                msg.requireBeforeSideSelection,
                msg.raceEntries));
        ctx.get().setPacketHandled(true);
    }
}
