/*
 * Delivers side settings to the client: an enabled flag, a flag for requiring a side before class
 * selection, and a list of side entry strings. encode writes the two booleans, the entry count and
 * then each entry, and decode reads them in that same order. handle queues one call that hands all
 * three values to the client packet access holder.
 */
package com.example.classmod.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncSideSettingsPacket {
    private final boolean enabled;
    private final boolean requireBeforeClassSelection;
    private final List<String> sideEntries;

    public SyncSideSettingsPacket(boolean enabled, boolean requireBeforeClassSelection, List<String> sideEntries) {
        this.enabled = enabled;
        this.requireBeforeClassSelection = requireBeforeClassSelection;
        // Null becomes an empty list and other lists are copied into an unmodifiable one, so
        // encode never sees a null and the caller's later edits don't leak in.
        this.sideEntries = sideEntries == null ? List.of() : List.copyOf(sideEntries);
    }

    public static void encode(SyncSideSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.writeBoolean(msg.requireBeforeClassSelection);
        buf.m_130130_(msg.sideEntries.size());
        for (String entry : msg.sideEntries) {
            buf.m_130070_(entry);
        }
    }

    public static SyncSideSettingsPacket decode(FriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        boolean required = buf.readBoolean();
        int count = buf.m_130242_();
        List<String> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(buf.m_130277_());
        }
        return new SyncSideSettingsPacket(enabled, required, entries);
    }

    public static void handle(SyncSideSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setSideSettings(
                msg.enabled,
                msg.requireBeforeClassSelection,
                msg.sideEntries));
        // The packet is marked handled right away, while the settings change itself runs later in
        // the queued task.
        ctx.get().setPacketHandled(true);
    }
}
