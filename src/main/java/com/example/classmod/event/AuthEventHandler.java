/*
 * Holds back server players who have not yet authenticated with AuthManager. Login and logout are
 * passed to AuthManager. On each end-of-tick for an unauthenticated player,
 * freezeUnauthenticatedPlayer runs, and the player is disconnected with a timeout message once
 * isAuthenticationExpired reports true. Commands other than login and register are cancelled. Item
 * use, block clicks, entity interaction, attacks, block breaking and block placing are cancelled
 * with a chat message until the player authenticates. Every check requires a ServerPlayer, so
 * events for any other player type pass through.
 */
package com.example.classmod.event;

import com.example.classmod.data.AuthManager;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public class AuthEventHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AuthManager.handlePlayerJoin(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AuthManager.handlePlayerLogout(player);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase for a ServerPlayer is handled, so the freeze runs once per tick for
        // each player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // For authenticated players this check is the only work done each tick.
        if (AuthManager.isAuthenticated(player)) {
            return;
        }

        // The freeze is applied on every unauthenticated tick, including the tick on which expiry
        // triggers the disconnect.
        AuthManager.freezeUnauthenticatedPlayer(player);
        if (AuthManager.isAuthenticationExpired(player)) {
            player.f_8906_.m_9942_(Component.m_237115_("classmod.auth.timeout"));
            LOGGER.info("Disconnected unauthenticated player {} after auth timeout", player.m_36316_().getName());
        }
    }

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Sources whose m_81373_ is not a ServerPlayer, and authenticated players, pass through
        // unchanged.
        if (!(source.m_81373_() instanceof ServerPlayer player) || AuthManager.isAuthenticated(player)) {
            return;
        }

        // Only the login and register commands are allowed before authentication.
        String raw = event.getParseResults().getReader().getString();
        // Only the root word is compared, so "/login secret" and "LOGIN x" both count as login and
        // their arguments are ignored.
        String command = extractRootCommand(raw);
        if (!"login".equals(command) && !"register".equals(command)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237115_("classmod.auth.command_blocked"));
        }
    }

    /**
     * The click, interact and attack handlers share cancelIfUnauthenticated, which also calls
     * updateAnchor; the break and place handlers below cancel without calling it.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        cancelIfUnauthenticated(event.getEntity(), () -> event.setCanceled(true));
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelIfUnauthenticated(event.getEntity(), () -> event.setCanceled(true));
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        cancelIfUnauthenticated(event.getEntity(), () -> event.setCanceled(true));
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        cancelIfUnauthenticated(event.getEntity(), () -> event.setCanceled(true));
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        cancelIfUnauthenticated(event.getEntity(), () -> event.setCanceled(true));
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Break events expose the player through getPlayer rather than getEntity, so this handler
        // does its own check.
        if (!(event.getPlayer() instanceof ServerPlayer player) || AuthManager.isAuthenticated(player)) {
            return;
        }

        event.setCanceled(true);
        player.m_213846_(Component.m_237115_("classmod.auth.action_blocked"));
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // A null or non-player placing entity fails the pattern match and is let through.
        if (!(event.getEntity() instanceof ServerPlayer player) || AuthManager.isAuthenticated(player)) {
            return;
        }

        event.setCanceled(true);
        player.m_213846_(Component.m_237115_("classmod.auth.action_blocked"));
    }

    /**
     * The cancel action is passed in because the event types differ; it runs before updateAnchor
     * and the message, and only for an unauthenticated ServerPlayer.
     */
    private void cancelIfUnauthenticated(Player rawPlayer, Runnable cancel) {
        if (!(rawPlayer instanceof ServerPlayer player) || AuthManager.isAuthenticated(player)) {
            return;
        }

        cancel.run();
        AuthManager.updateAnchor(player);
        player.m_213846_(Component.m_237115_("classmod.auth.action_blocked"));
    }

    /**
     * Null gives an empty string, which matches neither allowed command, so the command is
     * blocked.
     */
    private static String extractRootCommand(String raw) {
        if (raw == null) {
            return "";
        }

        // Example: "  /Register a b" trims to "/Register a b", loses the slash, is cut at the
        // first space to "Register", and is lowercased to "register".
        String trimmed = raw.trim();
        if (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }

        int firstSpace = trimmed.indexOf(' ');
        String command = firstSpace >= 0 ? trimmed.substring(0, firstSpace) : trimmed;
        // Locale.ROOT makes the lowercase result independent of the server's default locale, such
        // as the Turkish dotted I.
        return command.toLowerCase(Locale.ROOT);
    }
}
