/*
 * Applies a client's class choice on the server. The classId is checked for existence and
 * curator-only status. The player's class data is then checked against race, side, first-join and
 * cooldown rules, and the m_20310_(2) check skips those rules. Before any change, the handler
 * copies the old profile fields. It then clears old class attributes, stores the new id, and
 * applies attributes, selection actions and Epic Fight skills. Last, it syncs the class data to
 * the client, may open the character profile setup using the copied fields, and confirms the
 * choice in chat.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.compat.EpicFightCompat;
import com.example.classmod.config.ClassConfig;
import com.example.classmod.data.CharacterProfileSettingsManager;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.ClassSelectionActions;
import com.example.classmod.data.RaceSettingsManager;
import com.example.classmod.data.SideSettingsManager;
import com.example.classmod.event.AttributeEventHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SelectClassPacket {
    /**
     * Sent as received, with no trim or null guard, unlike the other packets; handle validates it
     * against ClassManager.
     */
    private final String classId;

    public SelectClassPacket(String classId) {
        this.classId = classId;
    }

    public static void encode(SelectClassPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.classId);
    }

    public static SelectClassPacket decode(FriendlyByteBuf buf) {
        return new SelectClassPacket(buf.m_130277_());
    }

    public static void handle(SelectClassPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(player)) {
                return;
            }

            if (!ClassManager.classExists(msg.classId)) {
                player.m_213846_(Component.m_237115_("classmod.error.invalid_class"));
                return;
            }

            // Curator-only classes are rejected for non-operators
            boolean curatorOnly = ClassManager.getClass(msg.classId)
                    .map(def -> def.isCuratorOnly() && !player.m_20310_(2))
                    .orElse(true);
            // orElse(true) also rejects an id whose definition getClass cannot return. For a
            // curator-only class and a sender failing m_20310_(2), the map yields true, and the
            // player sees the same invalid_class message as for an unknown id.
            if (curatorOnly) {
                player.m_213846_(Component.m_237115_("classmod.error.invalid_class"));
                return;
            }

            // If the player has no class capability, nothing below runs and no message is sent.
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                // When true, every race, side, first-join and cooldown check below is skipped.
                boolean isAdmin = player.m_20310_(2);

                // Blocks only when race selection is on, race is required before class, and no
                // race id is set yet.
                if (!isAdmin && RaceSettingsManager.isRaceSelectionEnabled()
                        && RaceSettingsManager.isRaceRequiredBeforeClassSelection()
                        && data.getRaceId().isBlank()) {
                    player.m_213846_(Component.m_237115_("classmod.error.race_required"));
                    return;
                }
                if (!isAdmin && SideSettingsManager.isSideSelectionEnabled()
                        && SideSettingsManager.isSideRequiredBeforeClassSelection()
                        && data.getSideId().isBlank()) {
                    player.m_213846_(Component.m_237115_("classmod.error.side_required"));
                    return;
                }
                // Runs even when the race id is blank; whether a blank race allows the class is up
                // to RaceSettingsManager.
                if (!isAdmin && !RaceSettingsManager.isClassAllowed(data.getRaceId(), msg.classId)) {
                    player.m_213846_(Component.m_237115_("classmod.error.class_not_allowed_for_race"));
                    return;
                }
                if (!isAdmin && !SideSettingsManager.isClassAllowed(data.getSideId(), msg.classId)) {
                    player.m_213846_(Component.m_237115_("classmod.error.class_not_allowed_for_side"));
                    return;
                }

                if (!isAdmin) {
                    // With the first-join-only option on, any player who already has a class can
                    // never change it here.
                    if (data.hasSelectedClass() && ClassConfig.ALLOW_CLASS_CHANGE_ONLY_ON_FIRST_JOIN.get()) {
                        player.m_213846_(Component.m_237115_("classmod.error.already_selected"));
                        return;
                    }

                    int cooldown = ClassConfig.CLASS_CHANGE_COOLDOWN_SECONDS.get();
                    if (cooldown > 0 && data.hasSelectedClass()) {
                        // Example: cooldown 60 and a class picked 45000 ms ago gives 45000 <
                        // 60000, so the change is refused with (60000 - 45000) / 1000 = 15 seconds
                        // left. Integer division rounds down, so 800 ms left shows 0.
                        long timeSinceChange = System.currentTimeMillis() - data.getClassSelectedTime();
                        if (timeSinceChange < cooldown * 1000L) {
                            long remaining = (cooldown * 1000L - timeSinceChange) / 1000L;
                            player.m_213846_(Component.m_237110_("classmod.error.cooldown", remaining));
                            return;
                        }
                    }
                }

                // Old class attributes are removed before setClassId and applyClassAttributes, so
                // the new ones are applied on a cleared base.
                AttributeEventHandler.clearAllClassAttributes(player);

                // Every value from here to showReusePrompt is read before setClassId, so it
                // reflects the state before this selection.
                boolean hadSelectedClass = data.hasSelectedClass();
                // A class id was never set before (an approved change clears it but stamps the time).
                boolean firstSelection = data.getClassSelectedTime() == 0L;
                // Re-picking the same class is not a change; a player with no prior class is also
                // not a change.
                boolean wasClassChanged = hadSelectedClass && !data.getClassId().equals(msg.classId);
                String shortBio = data.getShortBiography() == null ? "" : data.getShortBiography();
                String quenta = data.getQuenta() == null ? "" : data.getQuenta();
                // A blank quenta falls back to the short biography as the text offered for reuse.
                String previousQuenta = quenta.isBlank() ? shortBio : quenta;
                String previousFullName = data.getFullName() == null ? "" : data.getFullName();
                String previousCharacter = data.getCharacter() == null ? "" : data.getCharacter();
                int previousAge = data.getAge();
                String previousAppearance = data.getAppearanceDescription() == null ? "" : data.getAppearanceDescription();
                String previousBiography = data.getShortBiography() == null ? "" : data.getShortBiography();
                // Example: a saved quenta with a first pick or a different class gives true;
                // re-picking the current class gives false; a blank quenta and blank biography
                // always give false.
                boolean showReusePrompt = !previousQuenta.isBlank() && (wasClassChanged || !hadSelectedClass);

                data.setClassId(msg.classId);
                AttributeEventHandler.applyClassAttributes(player, msg.classId);

                var selectedClass = ClassManager.getClass(msg.classId);
                // The selection actions get true on a first selection, or on any selection when
                // the starter kit is not limited to the first time.
                selectedClass.ifPresent(definition -> ClassSelectionActions.apply(player, definition,
                        firstSelection || !ClassConfig.GIVE_STARTER_KIT_ONLY_FIRST_TIME.get()));
                selectedClass.ifPresent(definition -> EpicFightCompat.applyClassSkills(player, definition, data.getUnlockedEpicFightSkills()));

                // Sent after all changes, so the client receives the new class id and state.
                ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);

                // The setup screen is opened only when the profile menu is enabled, and is
                // pre-filled with the copied pre-change values.
                if (CharacterProfileSettingsManager.isCharacterProfileMenuEnabled()) {
                    ModNetwork.sendToPlayer(new OpenCharacterProfileSetupPacket(
                            showReusePrompt,
                            previousQuenta,
                            previousFullName,
                            previousCharacter,
                            previousAge,
                            previousAppearance,
                            previousBiography
                    ), player);
                }

                ClassManager.getClass(msg.classId).ifPresent(definition -> player.m_213846_(
                        Component.m_237110_("classmod.class_selected", definition.getDisplayName())
                ));
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
