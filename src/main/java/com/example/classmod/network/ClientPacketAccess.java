/*
 * Lists every client-side action that packet handlers invoke, reached through
 * ClientPacketAccessHolder.get() as AuthResultPacket.handle does. Handlers decode a packet, then
 * pass its values to one of these methods on the client work queue. The holder chooses the
 * implementation, so packet classes call only this interface and never the client code directly.
 */
package com.example.classmod.network;

import com.example.classmod.data.ClassChangeRequest;
import com.example.classmod.data.ModeratorInspectEffectData;
import com.example.classmod.data.PasswordResetRequest;
import com.example.classmod.data.PlayerActionLogEntry;
import com.example.classmod.data.PrivateChatMessage;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public interface ClientPacketAccess {
    /**
     * The race and side parameters match the fields carried by the race and side settings packets:
     * enabled flags, ordering flags and entry lists. The current class, race and side ids are
     * passed alongside them.
     */
    void openClassGui(String currentClassId, String currentRaceId, String currentSideId, boolean raceSelectionEnabled, boolean raceRequiredBeforeClassSelection, boolean raceRequiredBeforeSideSelection, List<String> availableRaces, boolean sideSelectionEnabled, boolean sideRequiredBeforeClassSelection, List<String> availableSides, boolean forceSideSelection);

    void openAuthScreen(boolean registered);
    /**
     * AuthResultPacket.handle supplies these three values exactly as decoded, with the message
     * already flattened to a plain string.
     */
    void handleAuthResult(boolean success, boolean registered, String message);

    void openModeratorGui();
    /**
     * The previous profile values and the reuse flag are passed so the setup screen can offer
     * earlier answers.
     */
    void openCharacterProfileSetup(boolean showReuseQuentaPrompt, String previousQuenta, String previousFullName, String previousCharacter, int previousAge, String previousAppearanceDescription, String previousShortBiography);
    /**
     * found is passed together with the inspected data, so the implementation receives both the
     * result and whether a target was located.
     */
    void applyModeratorInspectSync(String targetPlayerName, String classId, String quenta, List<ItemStack> mainItems, List<ItemStack> armorItems, ItemStack offhandItem, List<ModeratorInspectEffectData> activeEffects, boolean found);
    void addPrivateMessage(String senderName, String recipientName, String message, long timestamp);
    /**
     * Screenshots arrive as raw bytes in imagePng, alongside the same sender, recipient and
     * timestamp fields as text messages.
     */
    void addPrivateScreenshot(String senderName, String recipientName, byte[] imagePng, long timestamp);

    /**
     * Receives the whole class state in one call, covering profile text, race, side and Epic Fight
     * progression values.
     */
    void setCurrentClassData(String classId, boolean hasSelectedClass, String quenta, String fullName, String character, int age, String appearanceDescription, String shortBiography, String raceId, String sideId, int epicFightSkillPoints, double epicFightSkillXp, int epicFightPointsEarnedTotal, int epicFightTrainingBoostCharges, List<String> unlockedEpicFightSkills);
    void openEpicFightProgressionMenu();

    void addAdminRequest(ClassChangeRequest request);
    /**
     * Removal takes only the player's UUID, so at most one request per player can be identified
     * this way.
     */
    void removeAdminRequest(UUID playerId);
    /**
     * Replaces the client's full request list, whereas the add and remove methods apply single
     * changes.
     */
    void setAllAdminRequests(List<ClassChangeRequest> requests);

    void addPasswordResetAdminRequest(PasswordResetRequest request);
    void removePasswordResetAdminRequest(UUID playerId);
    void setAllPasswordResetAdminRequests(List<PasswordResetRequest> requests);

    void addModeratorChatLine(String senderName, String recipientName, String message, long timestamp);
    void addModeratorScreenshotLine(String senderName, String recipientName, byte[] imagePng, long timestamp);
    void setModeratorChatLines(List<PrivateChatMessage> lines);
    void setPrivateChatHistory(String ownerName, List<PrivateChatMessage> lines);
    void setOnlinePlayers(List<String> players);
    /**
     * Receives the values broadcast after AdminSaveSideSettingsPacket is handled.
     */
    void setSideSettings(boolean sideSelectionEnabled, boolean requireBeforeClass, List<String> sides);
    /**
     * Receives the values broadcast after AdminSaveRaceSettingsPacket is handled.
     */
    void setRaceSettings(boolean raceSelectionEnabled, boolean requireBeforeClass, boolean requireBeforeSide, List<String> races);
    void setCharacterProfileMenuEnabled(boolean enabled);
    void setAuthenticationEnabled(boolean enabled);
    void setMessengerEnabled(boolean enabled);
    void setBlockedMobSpawnEntityIds(List<String> ids);
    void setPlayerActionLogs(List<PlayerActionLogEntry> lines);
}
