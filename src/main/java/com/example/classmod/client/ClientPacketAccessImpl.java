/*
 * Bridges server packets to the client: each method opens or updates a screen, or copies the
 * packet's data into one of the client's static data holders. Login results go to the AuthScreen
 * already showing when there is one, and are not placed on a new screen. The class menu request
 * chooses one of three screens in a fixed order: race first, then side, then class. Private
 * messages and screenshots are filed under the other party's name, and only incoming ones raise a
 * popup. Admin and password-reset requests are stored and also announce themselves through
 * MessengerNotificationOverlay.
 */
package com.example.classmod.client;

import com.example.classmod.client.event.MessengerNotificationOverlay;
import com.example.classmod.client.screen.AuthScreen;
import com.example.classmod.client.screen.CharacterProfileSetupScreen;
import com.example.classmod.client.screen.ClassSelectionScreen;
import com.example.classmod.client.screen.EpicFightProgressionScreen;
import com.example.classmod.client.screen.ModeratorInspectScreen;
import com.example.classmod.client.screen.ModeratorScreen;
import com.example.classmod.client.screen.RaceSelectionScreen;
import com.example.classmod.client.screen.SideSelectionScreen;
import com.example.classmod.compat.EpicFightCompat;
import com.example.classmod.data.ClassChangeRequest;
import com.example.classmod.data.ModeratorInspectEffectData;
import com.example.classmod.data.PasswordResetRequest;
import com.example.classmod.data.PlayerActionLogEntry;
import com.example.classmod.data.PrivateChatMessage;
import com.example.classmod.network.ClientPacketAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ClientPacketAccessImpl implements ClientPacketAccess {

    @Override
    public void openAuthScreen(boolean registered) {
        Minecraft mc = Minecraft.m_91087_();
        Screen current = mc.f_91080_;
        // When an AuthScreen is already open, only its registered flag changes. The same instance
        // stays in place, so whatever state it holds survives.
        if (current instanceof AuthScreen authScreen) {
            authScreen.setRegistered(registered);
            return;
        }
        mc.m_91152_(new AuthScreen(registered));
    }

    @Override
    public void handleAuthResult(boolean success, boolean registered, String message) {
        Minecraft mc = Minecraft.m_91087_();
        Screen current = mc.f_91080_;
        // An open AuthScreen takes the result directly.
        if (current instanceof AuthScreen authScreen) {
            authScreen.applyResult(success, registered, message);
            return;
        }

        // With no AuthScreen open, a success is dropped without effect. A failure opens a fresh
        // AuthScreen so the message has somewhere to appear.
        if (!success) {
            mc.m_91152_(new AuthScreen(registered));
            // The current screen is read again rather than trusting the constructed instance. The
            // failure is applied only if the screen actually showing is an AuthScreen.
            current = mc.f_91080_;
            if (current instanceof AuthScreen recreated) {
                recreated.applyResult(false, registered, message);
            }
        }
    }

    @Override
    public void openClassGui(String currentClassId, String currentRaceId, String currentSideId,
                             boolean raceSelectionEnabled, boolean raceRequiredBeforeClassSelection, boolean raceRequiredBeforeSideSelection, List<String> availableRaces,
                             boolean sideSelectionEnabled, boolean sideRequiredBeforeClassSelection, List<String> availableSides,
                             boolean forceSideSelection) {
        Minecraft mc = Minecraft.m_91087_();
        // A blank id counts as missing, the same as null. For example, race enabled with
        // currentRaceId "  " sends the player to RaceSelectionScreen, and nothing below runs.
        boolean needRaceChoice = raceSelectionEnabled && (currentRaceId == null || currentRaceId.isBlank());
        // Either requirement flag makes the race screen insist on a choice first. Both flags are
        // folded into one value for that screen.
        boolean forceRaceFirst = raceRequiredBeforeClassSelection || raceRequiredBeforeSideSelection;
        if (needRaceChoice) {
            mc.m_91152_(new RaceSelectionScreen(currentClassId, currentRaceId, currentSideId, availableRaces, sideSelectionEnabled, sideRequiredBeforeClassSelection, availableSides, forceRaceFirst));
            return;
        }

        // forceSideSelection asks again even when a side is already set. For example, side "north"
        // with the force flag on still opens SideSelectionScreen, and only when side selection is
        // enabled.
        boolean needSideChoice = sideSelectionEnabled && (forceSideSelection || currentSideId == null || currentSideId.isBlank());
        boolean forceSideFirst = sideRequiredBeforeClassSelection || forceSideSelection;
        if (needSideChoice) {
            mc.m_91152_(new SideSelectionScreen(currentClassId, currentSideId, availableSides, forceSideFirst));
        } else {
            // The class screen is reached only when no race or side choice is pending. It receives
            // only the current class id.
            mc.m_91152_(new ClassSelectionScreen(currentClassId));
        }
    }

    @Override
    public void openModeratorGui() {
        Minecraft.m_91087_().m_91152_(new ModeratorScreen());
    }

    @Override
    public void openCharacterProfileSetup(boolean showReuseQuentaPrompt, String previousQuenta, String previousFullName, String previousCharacter,
                                          int previousAge, String previousAppearanceDescription, String previousShortBiography) {
        Minecraft.m_91087_().m_91152_(new CharacterProfileSetupScreen(showReuseQuentaPrompt, previousQuenta, previousFullName, previousCharacter,
                previousAge, previousAppearanceDescription, previousShortBiography));
    }

    @Override
    public void applyModeratorInspectSync(String targetPlayerName,
                                          String classId,
                                          String quenta,
                                          List<ItemStack> mainItems,
                                          List<ItemStack> armorItems,
                                          ItemStack offhandItem,
                                          List<ModeratorInspectEffectData> activeEffects,
                                          boolean found) {
        // All inspection data is passed through unchanged to the static handler on
        // ModeratorInspectScreen, together with the client instance.
        ModeratorInspectScreen.applyServerData(Minecraft.m_91087_(), targetPlayerName, classId, quenta,
                mainItems, armorItems, offhandItem, activeEffects, found);
    }

    @Override
    public void addPrivateMessage(String senderName, String recipientName, String message, long timestamp) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player, the message is discarded and neither stored nor shown.
        if (mc.f_91074_ == null) {
            return;
        }

        String localName = mc.f_91074_.m_36316_().getName();
        // The conversation is keyed by the other participant, and names are compared ignoring
        // case. For example, local "PlayerOne", sender "playerone" and recipient "PlayerTwo" give
        // the partner "PlayerTwo".
        String chatPartner = localName.equalsIgnoreCase(senderName) ? recipientName : senderName;
        ClientMessengerData.addPrivateMessage(chatPartner, senderName, message, timestamp);

        // The popup appears only when the local player received the message from someone else. A
        // message whose sender and recipient are both the local player is stored but raises no
        // popup.
        boolean incomingForLocalPlayer = localName.equalsIgnoreCase(recipientName) && !localName.equalsIgnoreCase(senderName);
        if (incomingForLocalPlayer) {
            MessengerNotificationOverlay.pushIncoming(senderName, message);
        }
    }

    @Override
    public void addPrivateScreenshot(String senderName, String recipientName, byte[] imagePng, long timestamp) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // A null or empty image stops here, before anything is saved or recorded.
        if (imagePng == null || imagePng.length == 0) {
            return;
        }

        String localName = mc.f_91074_.m_36316_().getName();
        String chatPartner = localName.equalsIgnoreCase(senderName) ? recipientName : senderName;

        // The image bytes go to ScreenshotTransferUtil. Only the name it returns enters the chat
        // history, as a "[Screenshot] name" text line, which is also the popup text.
        String savedFileName = ScreenshotTransferUtil.saveIncomingScreenshot(senderName, imagePng, timestamp);
        String systemMessage = "[Screenshot] " + savedFileName;
        ClientMessengerData.addPrivateMessage(chatPartner, senderName, systemMessage, timestamp);

        boolean incomingForLocalPlayer = localName.equalsIgnoreCase(recipientName) && !localName.equalsIgnoreCase(senderName);
        if (incomingForLocalPlayer) {
            MessengerNotificationOverlay.pushIncoming(senderName, systemMessage);
        }
    }

    @Override
    public void setCurrentClassData(String classId,
                                    boolean hasSelectedClass,
                                    String quenta,
                                    String fullName,
                                    String character,
                                    int age,
                                    String appearanceDescription,
                                    String shortBiography,
                                    String raceId,
                                    String sideId,
                                    int epicFightSkillPoints,
                                    double epicFightSkillXp,
                                    int epicFightPointsEarnedTotal,
                                    int epicFightTrainingBoostCharges, List<String> unlockedEpicFightSkills) {
        ClientClassData.setCurrentClass(classId, hasSelectedClass, quenta, fullName, character,
                age, appearanceDescription, shortBiography, raceId, sideId,
                epicFightSkillPoints, epicFightSkillXp,
                epicFightPointsEarnedTotal, epicFightTrainingBoostCharges, unlockedEpicFightSkills);
    }

    @Override
    public void openEpicFightProgressionMenu() {
        // When EpicFightCompat reports the mod as absent, the request is ignored and no screen
        // opens.
        if (EpicFightCompat.isLoaded()) {
            Minecraft.m_91087_().m_91152_(new EpicFightProgressionScreen());
        }
    }

    @Override
    public void addAdminRequest(ClassChangeRequest request) {
        // The request is stored before the notice is shown. The notice text is the translation of
        // the key with the requester's name substituted.
        ClientRequestManager.addRequest(request);
        MessengerNotificationOverlay.pushAdminRequestNotice(
            Component.m_237110_("classmod.notice.request_class", request.getPlayerName()).getString());
    }

    @Override
    public void removeAdminRequest(UUID playerId) {
        ClientRequestManager.removeRequest(playerId);
    }

    @Override
    public void setAllAdminRequests(List<ClassChangeRequest> requests) {
        ClientRequestManager.setRequests(requests);
    }

    @Override
    public void addPasswordResetAdminRequest(PasswordResetRequest request) {
        ClientPasswordResetRequestManager.addRequest(request);
        MessengerNotificationOverlay.pushAdminRequestNotice(
            Component.m_237110_("classmod.notice.request_password_reset", request.getPlayerName()).getString());
    }

    @Override
    public void removePasswordResetAdminRequest(UUID playerId) {
        ClientPasswordResetRequestManager.removeRequest(playerId);
    }

    @Override
    public void setAllPasswordResetAdminRequests(List<PasswordResetRequest> requests) {
        ClientPasswordResetRequestManager.setRequests(requests);
    }

    @Override
    public void addModeratorChatLine(String senderName, String recipientName, String message, long timestamp) {
        // Moderator monitor lines are recorded whatever the sender and recipient are, with no
        // local-player check.
        ClientMessengerData.addMonitorMessage(senderName, recipientName, message, timestamp);
    }

    @Override
    public void addModeratorScreenshotLine(String senderName, String recipientName, byte[] imagePng, long timestamp) {
        // An empty screenshot adds no monitor line. Otherwise it follows the same save-and-name
        // path as addPrivateScreenshot.
        if (imagePng == null || imagePng.length == 0) {
            return;
        }

        String savedFileName = ScreenshotTransferUtil.saveIncomingScreenshot(senderName, imagePng, timestamp);
        String systemMessage = "[Screenshot] " + savedFileName;
        ClientMessengerData.addMonitorMessage(senderName, recipientName, systemMessage, timestamp);
    }

    @Override
    public void setModeratorChatLines(List<PrivateChatMessage> lines) {
        // A null or empty list clears the monitor, so stale lines do not remain.
        if (lines == null || lines.isEmpty()) {
            ClientMessengerData.replaceMonitorLines(List.of());
            return;
        }

        // Each PrivateChatMessage becomes a MonitorLine with the same four fields, in the original
        // order. The monitor is then replaced in one call.
        List<ClientMessengerData.MonitorLine> converted = new ArrayList<>(lines.size());
        for (PrivateChatMessage line : lines) {
            converted.add(new ClientMessengerData.MonitorLine(
                    line.senderName(),
                    line.recipientName(),
                    line.message(),
                    line.timestamp()
            ));
        }
        ClientMessengerData.replaceMonitorLines(converted);
    }

    @Override
    public void setPrivateChatHistory(String ownerName, List<PrivateChatMessage> lines) {
        ClientMessengerData.replacePrivateHistory(ownerName, lines);
    }

    @Override
    public void setOnlinePlayers(List<String> names) {
        ClientOnlinePlayersData.setOnlinePlayers(names);
    }

    @Override
    public void setSideSettings(boolean enabled, boolean requireBeforeClassSelection, List<String> sideEntries) {
        ClientSideSettingsData.set(enabled, requireBeforeClassSelection, sideEntries);
    }

    @Override
    public void setRaceSettings(boolean enabled, boolean requireBeforeClassSelection, boolean requireBeforeSideSelection, List<String> raceEntries) {
        ClientRaceSettingsData.set(enabled, requireBeforeClassSelection, requireBeforeSideSelection, raceEntries);
    }

    @Override
    public void setCharacterProfileMenuEnabled(boolean enabled) {
        ClientCharacterProfileSettingsData.setEnabled(enabled);
    }

    @Override
    public void setAuthenticationEnabled(boolean enabled) {
        ClientAuthSettingsData.setEnabled(enabled);
    }

    @Override
    public void setMessengerEnabled(boolean enabled) {
        ClientMessengerSettingsData.setEnabled(enabled);
    }

    @Override
    public void setBlockedMobSpawnEntityIds(List<String> blockedEntityIds) {
        ClientMobSpawnSettingsData.setBlockedEntityIds(blockedEntityIds);
    }

    @Override
    public void setPlayerActionLogs(List<PlayerActionLogEntry> lines) {
        ClientActionLogData.setLines(lines);
    }
}
