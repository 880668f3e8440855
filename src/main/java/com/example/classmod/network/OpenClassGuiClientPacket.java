/*
 * Carries a player's current class, race and side ids plus the server's race and side selection
 * settings to the client, and on receipt asks the client access holder to open the class selection
 * screen with them. OpenClassGuiPacket.createClientOpenPacket builds it on the server. encode
 * writes the fields in a fixed order, and decode reads them back in that same order. handle then
 * replays every field into openClassGui on the network event's work queue. Both id lists are held
 * as unmodifiable copies, so later changes to the caller's lists do not reach a packet that is
 * already built.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenClassGuiClientPacket {

    private final String currentClassId;
    private final String currentRaceId;
    private final String currentSideId;
    private final boolean raceSelectionEnabled;
    private final boolean raceRequiredBeforeClassSelection;
    private final boolean raceRequiredBeforeSideSelection;
    private final java.util.List<String> availableRaces;
    private final boolean sideSelectionEnabled;
    private final boolean sideRequiredBeforeClassSelection;
    private final java.util.List<String> availableSides;
    private final boolean forceSideSelection;

    public OpenClassGuiClientPacket(
            String currentClassId,
            String currentRaceId,
            String currentSideId,
            boolean raceSelectionEnabled,
            boolean raceRequiredBeforeClassSelection,
            boolean raceRequiredBeforeSideSelection,
            java.util.List<String> availableRaces,
            boolean sideSelectionEnabled,
            boolean sideRequiredBeforeClassSelection,
            java.util.List<String> availableSides,
            boolean forceSideSelection) {
        this.currentClassId = currentClassId;
        // Null race and side ids are stored as empty strings, so the client never sees null for
        // them; the class id is stored exactly as given.
        this.currentRaceId = currentRaceId == null ? "" : currentRaceId;
        this.currentSideId = currentSideId == null ? "" : currentSideId;
        this.raceSelectionEnabled = raceSelectionEnabled;
        this.raceRequiredBeforeClassSelection = raceRequiredBeforeClassSelection;
        this.raceRequiredBeforeSideSelection = raceRequiredBeforeSideSelection;
        // A null list becomes an empty list. List.copyOf throws NullPointerException if the list
        // holds a null element, so callers must not pass null entries.
        this.availableRaces = availableRaces == null ? java.util.List.of() : java.util.List.copyOf(availableRaces);
        this.sideSelectionEnabled = sideSelectionEnabled;
        this.sideRequiredBeforeClassSelection = sideRequiredBeforeClassSelection;
        this.availableSides = availableSides == null ? java.util.List.of() : java.util.List.copyOf(availableSides);
        this.forceSideSelection = forceSideSelection;
    }

    public static void encode(OpenClassGuiClientPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.currentClassId);
        buf.m_130070_(msg.currentRaceId);
        buf.m_130070_(msg.currentSideId);
        buf.writeBoolean(msg.raceSelectionEnabled);
        buf.writeBoolean(msg.raceRequiredBeforeClassSelection);
        buf.writeBoolean(msg.raceRequiredBeforeSideSelection);
        // The list size goes out before its entries because decode reads this count first to know
        // how many strings follow; the side list uses the same layout.
        buf.m_130130_(msg.availableRaces.size());
        for (String race : msg.availableRaces) {
            buf.m_130070_(race);
        }
        buf.writeBoolean(msg.sideSelectionEnabled);
        buf.writeBoolean(msg.sideRequiredBeforeClassSelection);
        buf.m_130130_(msg.availableSides.size());
        for (String side : msg.availableSides) {
            buf.m_130070_(side);
        }
        buf.writeBoolean(msg.forceSideSelection);
    }

    public static OpenClassGuiClientPacket decode(FriendlyByteBuf buf) {
        // These reads must mirror encode exactly: three ids, three race flags, the race count and
        // entries, two side flags, the side count and entries, then the force flag. Reordering
        // either method without the other shifts every later field.
        String classId = buf.m_130277_();
        String raceId = buf.m_130277_();
        String sideId = buf.m_130277_();
        boolean raceEnabled = buf.readBoolean();
        boolean raceRequiredClass = buf.readBoolean();
        boolean raceRequiredSide = buf.readBoolean();
        int raceCount = buf.m_130242_();
        java.util.List<String> races = new java.util.ArrayList<>(raceCount);
        for (int i = 0; i < raceCount; i++) {
            races.add(buf.m_130277_());
        }
        boolean sideEnabled = buf.readBoolean();
        // sideRequired holds sideRequiredBeforeClassSelection; it is passed to the constructor in
        // that position.
        boolean sideRequired = buf.readBoolean();
        int count = buf.m_130242_();
        java.util.List<String> sides = new java.util.ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            sides.add(buf.m_130277_());
        }
        boolean forceSide = buf.readBoolean();
        return new OpenClassGuiClientPacket(classId, raceId, sideId, raceEnabled, raceRequiredClass, raceRequiredSide, races, sideEnabled, sideRequired, sides, forceSide);
    }

    public static void handle(OpenClassGuiClientPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // openClassGui runs inside enqueueWork, on the thread the event context schedules, not
        // inline in this handler. setPacketHandled is called right away, whether or not the queued
        // work has run yet.
        ctx.get().enqueueWork(() ->
                ClientPacketAccessHolder.get().openClassGui(
                        msg.currentClassId,
                        msg.currentRaceId,
                        msg.currentSideId,
                        msg.raceSelectionEnabled,
                        msg.raceRequiredBeforeClassSelection,
                        msg.raceRequiredBeforeSideSelection,
                        msg.availableRaces,
                        msg.sideSelectionEnabled,
                        msg.sideRequiredBeforeClassSelection,
                        msg.availableSides,
                        msg.forceSideSelection
                )
        );
        ctx.get().setPacketHandled(true);
    }
}
