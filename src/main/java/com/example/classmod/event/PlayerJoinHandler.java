/*
 * Sends a logged-in player's client the server's current settings and class state, and re-applies
 * class attributes whenever the player entity is rebuilt or moved. On login, onPlayerJoin passes
 * an authenticated ServerPlayer to initializeAuthenticatedPlayer. That method sends class
 * definitions and settings first, then the player's class data, then the request lists for players
 * passing m_20310_(2), and last the private chat history. onPlayerClone copies class data from the
 * old entity to the new one. onPlayerRespawn and onPlayerChangeDimension then use that data to
 * re-apply attributes.
 */
package com.example.classmod.event;

import com.example.classmod.capability.PlayerClassData;
import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.config.ClassConfig;
import com.example.classmod.data.AuthManager;
import com.example.classmod.data.AuthSettingsManager;
import com.example.classmod.data.CharacterProfileSettingsManager;
import com.example.classmod.data.ClassChangeRequestManager;
import com.example.classmod.data.MessengerSettingsManager;
import com.example.classmod.data.MobSpawnRestrictionManager;
import com.example.classmod.data.PasswordResetRequestManager;
import com.example.classmod.data.PrivateChatManager;
import com.example.classmod.data.RaceSettingsManager;
import com.example.classmod.data.SideSettingsManager;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.OpenClassGuiPacket;
import com.example.classmod.network.SyncAllPasswordResetRequestsPacket;
import com.example.classmod.network.SyncAllRequestsPacket;
import com.example.classmod.network.SyncAuthSettingsPacket;
import com.example.classmod.network.SyncCharacterProfileSettingsPacket;
import com.example.classmod.network.SyncClassDataPacket;
import com.example.classmod.network.SyncClassDefinitionsPacket;
import com.example.classmod.network.SyncMessengerSettingsPacket;
import com.example.classmod.network.SyncMobSpawnRestrictionsPacket;
import com.example.classmod.network.SyncPrivateChatHistoryPacket;
import com.example.classmod.network.SyncRaceSettingsPacket;
import com.example.classmod.network.SyncSideSettingsPacket;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public class PlayerJoinHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && AuthManager.isAuthenticated(player)) {
            initializeAuthenticatedPlayer(player);
        }
    }

    public static void initializeAuthenticatedPlayer(ServerPlayer player) {
        // A null player returns before any packet is built.
        if (player == null) {
            return;
        }

        // Each settings packet reads its manager's values at call time. So a client always gets a
        // snapshot of the moment it logged in, and a later change needs its own sync.
        ModNetwork.sendToPlayer(SyncClassDefinitionsPacket.create(), player);
        ModNetwork.sendToPlayer(new SyncRaceSettingsPacket(
                RaceSettingsManager.isRaceSelectionEnabled(),
                RaceSettingsManager.isRaceRequiredBeforeClassSelection(),
                RaceSettingsManager.isRaceRequiredBeforeSideSelection(),
                RaceSettingsManager.getRaceEntries()
        ), player);
        ModNetwork.sendToPlayer(new SyncSideSettingsPacket(
                SideSettingsManager.isSideSelectionEnabled(),
                SideSettingsManager.isSideRequiredBeforeClassSelection(),
                SideSettingsManager.getSideEntries()
        ), player);
        ModNetwork.sendToPlayer(new SyncCharacterProfileSettingsPacket(
                CharacterProfileSettingsManager.isCharacterProfileMenuEnabled()
        ), player);
        ModNetwork.sendToPlayer(new SyncAuthSettingsPacket(AuthSettingsManager.isAuthenticationEnabled()), player);
        ModNetwork.sendToPlayer(new SyncMessengerSettingsPacket(MessengerSettingsManager.isMessengerEnabled()), player);

        // If the player has no class capability, no class data, attributes or GUI packet are sent,
        // but the packets after this block still go out.
        PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
            ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);

            // A player with a class has its attributes re-applied on every login. The GUI opens
            // for any login without a class, not only the first, as long as
            // SHOW_CLASS_GUI_ON_FIRST_JOIN is true.
            if (data.hasSelectedClass()) {
                AttributeEventHandler.applyClassAttributes(player, data.getClassId());
                LOGGER.debug("Re-applied class {} attributes for player {}", data.getClassId(), player.m_7755_().getString());
            } else if (ClassConfig.SHOW_CLASS_GUI_ON_FIRST_JOIN.get()) {
                ModNetwork.sendToPlayer(OpenClassGuiPacket.createClientOpenPacket(data), player);
            }
        });

        // The two request lists and the blocked entity ids go only to players passing m_20310_(2).
        // Other players never receive them here.
        if (player.m_20310_(2)) {
            // The requests are copied into a new ArrayList, so the packet holds its own list
            // rather than the manager's collection.
            ModNetwork.sendToPlayer(new SyncAllRequestsPacket(
                    new ArrayList<>(ClassChangeRequestManager.getAllRequests())
            ), player);

            ModNetwork.sendToPlayer(new SyncAllPasswordResetRequestsPacket(
                    new ArrayList<>(PasswordResetRequestManager.getAllRequests())
            ), player);

            ModNetwork.sendToPlayer(new SyncMobSpawnRestrictionsPacket(
                    MobSpawnRestrictionManager.getBlockedEntityIds()
            ), player);
        }

        // Every player gets their chat history, looked up by the name from m_36316_(), with 1500
        // passed through to getMessagesForPlayer.
        ModNetwork.sendToPlayer(new SyncPrivateChatHistoryPacket(
                player.m_36316_().getName(),
                PrivateChatManager.getMessagesForPlayer(player.m_36316_().getName(), 1500)
        ), player);
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                if (data.hasSelectedClass()) {
                    AttributeEventHandler.applyClassAttributes(player, data.getClassId());
                }
            });
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Class data is copied for every clone: after a death and on leaving the End, whose
        // return also makes a new player entity.
        Player original = event.getOriginal();
        Player newPlayer = event.getEntity();

        // The original player's capabilities are already invalidated at this point. reviveCaps
        // makes them readable for the copy, and invalidateCaps below puts them back in that
        // state, so both calls must wrap the copy.
        original.reviveCaps();
        
        PlayerClassProvider.getPlayerClass(original).ifPresent(oldData -> {
            PlayerClassProvider.getPlayerClass(newPlayer).ifPresent(newData -> {
                newData.copyFrom(oldData);
            });
        });
        
        original.invalidateCaps();
    }
    
    @SubscribeEvent
    public void onPlayerChangeDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                if (data.hasSelectedClass()) {
                    AttributeEventHandler.applyClassAttributes(player, data.getClassId());
                }
            });
        }
    }
}
