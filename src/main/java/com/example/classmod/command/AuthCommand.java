package com.example.classmod.command;

import com.example.classmod.data.AuthManager;
import com.example.classmod.network.AuthResultPacket;
import com.example.classmod.network.ModNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code /login <password>} and {@code /register <password> <confirmPassword>} commands, open
 * to everyone (permission 0): they are the only commands AuthEventHandler lets through before
 * login. A password holding characters other than letters, digits and {@code _ - . +} must be
 * quoted.
 */
public final class AuthCommand {
    private AuthCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("login")
                .then(Commands.m_82129_("password", StringArgumentType.string())
                        .executes(ctx -> login(ctx.getSource(), StringArgumentType.getString(ctx, "password")))));

        dispatcher.register(Commands.m_82127_("register")
                .then(Commands.m_82129_("password", StringArgumentType.string())
                        .then(Commands.m_82129_("confirmPassword", StringArgumentType.string())
                                .executes(ctx -> register(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "password"),
                                        StringArgumentType.getString(ctx, "confirmPassword"))))));
    }

    private static int login(CommandSourceStack source, String password) {
        // A source that is not a player reaches AuthManager as null and gets its "player only" reply.
        ServerPlayer player = source.m_230896_();
        boolean loggedInBefore = AuthManager.isAuthenticated(player);
        return report(source, player, loggedInBefore, AuthManager.login(player, password));
    }

    private static int register(CommandSourceStack source, String password, String confirmPassword) {
        ServerPlayer player = source.m_230896_();
        boolean loggedInBefore = AuthManager.isAuthenticated(player);
        return report(source, player, loggedInBefore, AuthManager.register(player, password, confirmPassword));
    }

    /**
     * Reports the result to the source, and, to a player who was not logged in before the attempt
     * (authentication applies and the auth screen is up), also as an AuthResultPacket (as the auth
     * packets reply), so the auth screen updates; elsewhere a failure would open an auth screen
     * nothing can close. Returns 1 on success, 0 on failure.
     */
    private static int report(CommandSourceStack source, ServerPlayer player, boolean loggedInBefore,
                              AuthManager.AuthResult result) {
        if (result.success()) {
            source.m_288197_(result::message, false);
        } else {
            source.m_81352_(result.message());
        }
        if (!loggedInBefore && AuthManager.isAuthenticationRequired(player)) {
            ModNetwork.sendToPlayer(
                    new AuthResultPacket(result.success(), AuthManager.isRegistered(player.m_20148_()), result.message().getString()),
                    player
            );
        }
        return result.success() ? 1 : 0;
    }
}
