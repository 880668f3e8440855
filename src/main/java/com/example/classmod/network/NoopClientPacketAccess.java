/*
 * Implements ClientPacketAccess with an empty body for every method, so each call returns at once
 * with no effect. No method reads its arguments or stores anything, so call order does not matter
 * and null lists, arrays or strings cause no failure here. Handlers in this package reach these
 * methods through ClientPacketAccessHolder.get() whenever that returns this implementation, and
 * the calls then open no screens and update no client state.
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

public final class NoopClientPacketAccess implements ClientPacketAccess {
    /**
     * All class, race and side selection arguments are ignored, so no screen opens and no flag is
     * checked.
     */
    @Override
    public void openClassGui(String currentClassId, String currentRaceId, String currentSideId, boolean raceSelectionEnabled, boolean raceRequiredBeforeClassSelection, boolean raceRequiredBeforeSideSelection, List<String> availableRaces, boolean sideSelectionEnabled, boolean sideRequiredBeforeClassSelection, List<String> availableSides, boolean forceSideSelection) {
    }
    @Override
    public void openAuthScreen(boolean registered) {
    }
    @Override
    public void handleAuthResult(boolean success, boolean registered, String message) {
    }
    @Override
    public void openModeratorGui() {
    }
    @Override
    public void openCharacterProfileSetup(boolean showReuseQuentaPrompt, String previousQuenta, String previousFullName, String previousCharacter, int previousAge, String previousAppearanceDescription, String previousShortBiography) {
    }
    /**
     * The inspect snapshot, including item stacks and effects, is discarded without being read.
     */
    @Override
    public void applyModeratorInspectSync(String targetPlayerName, String classId, String quenta, List<ItemStack> mainItems, List<ItemStack> armorItems, ItemStack offhandItem, List<ModeratorInspectEffectData> activeEffects, boolean found) {
    }
    @Override
    public void addPrivateMessage(String senderName, String recipientName, String message, long timestamp) {
    }
    /**
     * The image bytes are neither decoded nor kept.
     */
    @Override
    public void addPrivateScreenshot(String senderName, String recipientName, byte[] imagePng, long timestamp) {
    }

    /**
     * Profile and progression values are dropped, so nothing held here reflects the server's data.
     */
    @Override
    public void setCurrentClassData(String classId, boolean hasSelectedClass, String quenta, String fullName, String character, int age, String appearanceDescription, String shortBiography, String raceId, String sideId, int epicFightSkillPoints, double epicFightSkillXp, int epicFightPointsEarnedTotal, int epicFightTrainingBoostCharges, List<String> unlockedEpicFightSkills) {


    }

    @Override
    public void openEpicFightProgressionMenu() {

    }

    /**
     * Request add, remove and replace calls keep no list, so a later remove finds nothing to
     * remove and has no effect.
     */
    @Override
    public void addAdminRequest(ClassChangeRequest request) {
    }
    @Override
    public void removeAdminRequest(UUID playerId) {
    }
    @Override
    public void setAllAdminRequests(List<ClassChangeRequest> requests) {
    }
    @Override
    public void addPasswordResetAdminRequest(PasswordResetRequest request) {
    }
    @Override
    public void removePasswordResetAdminRequest(UUID playerId) {
    }
    @Override
    public void setAllPasswordResetAdminRequests(List<PasswordResetRequest> requests) {
    }
    @Override
    public void addModeratorChatLine(String senderName, String recipientName, String message, long timestamp) {
    }
    /**
     * Chunked screenshots that were fully reassembled end here unused when this implementation is
     * active.
     */
    @Override
    public void addModeratorScreenshotLine(String senderName, String recipientName, byte[] imagePng, long timestamp) {
    }
    @Override
    public void setModeratorChatLines(List<PrivateChatMessage> lines) {
    }
    /**
     * The history list is not copied or kept, so the caller's list is never read.
     */
    @Override
    public void setPrivateChatHistory(String ownerName, List<PrivateChatMessage> lines) {
    }
    @Override
    public void setOnlinePlayers(List<String> names) {
    }
    @Override
    public void setSideSettings(boolean enabled, boolean requireBeforeClassSelection, List<String> sideEntries) {
    }
    /**
     * Settings calls such as these leave no cached value for later calls to read.
     */
    @Override
    public void setRaceSettings(boolean enabled, boolean requireBeforeClassSelection, boolean requireBeforeSideSelection, List<String> raceEntries) {
    }
    @Override
    public void setCharacterProfileMenuEnabled(boolean enabled) {
    }
    @Override
    public void setAuthenticationEnabled(boolean enabled) {
    }
    @Override
    public void setMessengerEnabled(boolean enabled) {
    }
    @Override
    public void setBlockedMobSpawnEntityIds(List<String> blockedEntityIds) {
    }
    @Override
    public void setPlayerActionLogs(List<PlayerActionLogEntry> lines) {
    }
}
