package com.example.classmod.network;

import com.example.classmod.data.ClassChangeRequest;
import com.example.classmod.data.PasswordResetRequest;
import com.example.classmod.data.PrivateChatMessage;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Client-side actions that packet handlers call through ClientPacketAccessHolder, so handlers only
 * depend on this interface.
 */
public interface ClientPacketAccess {
    /**
     * Parameters are positional, with several adjacent Strings and booleans. A call with swapped
     * arguments still compiles, so keep the declared order exactly.
     */
    void openClassGui(String current, String description, String requirements, boolean canSelect, boolean canInfo, boolean canChange, List classes, boolean showLevel, boolean canReset, List skillMap, boolean canChooseSide);

    void openAuthScreen(boolean registered);
    void handleAuthResult(boolean success, boolean registered, String message);

    void openModeratorGui();
    void openCharacterProfileSetup(boolean firstOpen, String savedName, String savedSurname, String savedAge, int savedHeightCm, String requestedRaceId, String currentAllianceId);
    /**
     * Raw List parameters carry no element type. The implementation and every caller must agree on
     * what each list holds.
     */
    void applyModeratorInspectSync(String uuid, String name, String classId, List hp, List attributes, ItemStack mainHand, List inventory, boolean online);
    void addPrivateMessage(String senderName, String text, String peerName, long timeMillis);
    void addPrivateScreenshot(String senderName, String fileName, byte[] payload, long timeMillis);

    void setCurrentClassData(String currentClassId, boolean hasClass, String currentClassDescription, String racePreset, String currentSide, int level, String characterName, String characterSurname, String characterAge, String skillPoints, int classPoints, double healthPenalty, int femaleHeartBonusHalfHearts, int beherythDustTier, List unlockedSkillIds);
    void openEpicFightProgressionMenu();

    void addAdminRequest(ClassChangeRequest request);
    void removeAdminRequest(UUID requestId);
    void setAllAdminRequests(List requests);

    void addPasswordResetAdminRequest(PasswordResetRequest request);
    void removePasswordResetAdminRequest(UUID requestId);
    void setAllPasswordResetAdminRequests(List requests);

    void addModeratorChatLine(String headline, String detail, String text, long timeMillis);
    void addModeratorScreenshotLine(String playerName, String fileName, byte[] payload, long timeMillis);
    void setModeratorChatLines(List<PrivateChatMessage> lines);
    void setPrivateChatHistory(String peerUuid, List lines);
    void setOnlinePlayers(List players);
    void setSideSettings(boolean sideSelectionEnabled, boolean requireBeforeClass, List sides);
    void setRaceSettings(boolean raceSelectionEnabled, boolean requireBeforeClass, boolean requireBeforeSide, List races);
    void setCharacterProfileMenuEnabled(boolean enabled);
    void setAuthenticationEnabled(boolean enabled);
    void setMessengerEnabled(boolean enabled);
    void setBlockedMobSpawnEntityIds(List ids);
    void setPlayerActionLogs(List lines);
}
