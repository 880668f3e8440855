/*
 * Registers the /class command tree with Brigadier and turns each subcommand into server actions
 * on a named online player. The admin branches are set, reset, reload and moderator, and each
 * carries a permission-level-2 requirement, so Brigadier will not run them for a source below that
 * level. Set and reset look the target up through findPlayer, change its class capability data,
 * and then send a sync packet so the client holds the same state. Reload and the two
 * screen-opening branches hand off to packet classes, and the client does the rest.
 */
package com.example.classmod.command;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.compat.EpicFightCompat;
import com.example.classmod.data.ClassManager;
import com.example.classmod.event.AttributeEventHandler;
import com.example.classmod.network.AdminReloadClassesPacket;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.OpenClassGuiPacket;
import com.example.classmod.network.OpenEpicFightProgressionScreenPacket;
import com.example.classmod.network.OpenModeratorGuiPacket;
import com.example.classmod.network.SyncClassDataPacket;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code /class} command. {@code skills} (opens the Epic Fight progression screen) is open to
 * every player; {@code moderator}, {@code reload}, {@code set <player> <classId>} and
 * {@code reset <player>} need permission level 2.
 */
public final class ClassCommand {
    private ClassCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both arguments are single words, so a player is found by exact name only and a class id
        // cannot contain spaces. Each admin literal carries its own requires, so adding a new
        // admin branch needs its own check.
        dispatcher.register(Commands.m_82127_("class")
                .then(Commands.m_82127_("skills")
                        .executes(ctx -> openSkills(ctx.getSource())))
                .then(Commands.m_82127_("moderator")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> openModerator(ctx.getSource())))
                .then(Commands.m_82127_("reload")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> reload(ctx.getSource())))
                .then(Commands.m_82127_("set")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .then(Commands.m_82129_("classId", StringArgumentType.word())
                                        .executes(ctx -> setClass(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                StringArgumentType.getString(ctx, "classId"))))))
                .then(Commands.m_82127_("reset")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(ctx -> resetClass(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"))))));
    }

    /** The client opens the screen only when Epic Fight is loaded there. */
    private static int openSkills(CommandSourceStack source) throws CommandSyntaxException {
        // The method is declared to throw CommandSyntaxException, and the executes lambda passes
        // any such exception on to Brigadier, which reports the failure to the source. Returning 1
        // tells Brigadier the command succeeded.
        ModNetwork.sendToPlayer(new OpenEpicFightProgressionScreenPacket(), source.m_81375_());
        return 1;
    }

    private static int openModerator(CommandSourceStack source) throws CommandSyntaxException {
        ModNetwork.sendToPlayer(new OpenModeratorGuiPacket(), source.m_81375_());
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        // This calls the same static reload the admin reload packet uses, so the command and the
        // admin screen reload classes the same way. ClassCommandTest shows that a reload
        // re-applies changed attribute amounts to a player who is online.
        AdminReloadClassesPacket.reloadClasses(source.m_81377_().m_6846_().m_11314_());
        source.m_288197_(() -> Component.m_237113_("Class config reloaded on server"), true);
        return 1;
    }

    /** An unknown class id is rejected before anything changes. */
    private static int setClass(CommandSourceStack source, String playerName, String classId) {
        // When findPlayer returns null it has already sent the error, so this branch only returns
        // 0.
        ServerPlayer target = findPlayer(source, playerName);
        if (target == null) {
            return 0;
        }
        // The player is looked up before the class is checked, so when both are wrong the "not
        // online" error is the one the source sees.
        if (!ClassManager.classExists(classId)) {
            source.m_81352_(Component.m_237115_("classmod.error.invalid_class"));
            return 0;
        }

        // If the target has no class capability, nothing changes, but the success message below is
        // still sent and 1 is still returned.
        PlayerClassProvider.getPlayerClass(target).ifPresent(data -> {
            data.setClassId(classId);
            // Attributes are rebuilt for the new id. In the test, changing Mage to Warrior raises
            // max health by 10.
            AttributeEventHandler.refreshAttributes(target, classId);
            // classExists was checked above, so a definition is expected here. If it is missing,
            // the Epic Fight skills are skipped and no error is raised.
            ClassManager.getClass(classId).ifPresent(definition ->
                    EpicFightCompat.applyClassSkills(target, definition, data.getUnlockedEpicFightSkills()));
            // The sync goes last so the client gets the class id, attributes and skills in one
            // consistent state.
            ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), target);
        });
        source.m_288197_(() -> Component.m_237113_("Set class of " + target.m_36316_().getName() + " to " + classId), true);
        return 1;
    }

    /**
     * Clears the class, its attributes, the character profile and the Epic Fight progress, then
     * syncs and reopens the class screen, as an approved class change request does.
     */
    private static int resetClass(CommandSourceStack source, String playerName) {
        ServerPlayer target = findPlayer(source, playerName);
        if (target == null) {
            return 0;
        }

        PlayerClassProvider.getPlayerClass(target).ifPresent(data -> {
            // Attributes are cleared while the old class id is still set.
            AttributeEventHandler.clearAllClassAttributes(target);
            // An empty id means "no class". The tests assert that getClassId returns "" after a
            // reset.
            data.setClassId("");
            data.clearCharacterProfile();
            data.resetEpicFightProgress();
            // The sync is sent before the open packet, so the client builds the reopened screen
            // from data that is already cleared. The test shows the reset player landing on the
            // side selection screen.
            ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), target);

            ModNetwork.sendToPlayer(OpenClassGuiPacket.createClientOpenPacket(data, true), target);
        });
        source.m_288197_(() -> Component.m_237113_("Reset class of " + target.m_36316_().getName()), true);
        return 1;
    }

    /** The online player with that name, or null after telling the source. */
    private static ServerPlayer findPlayer(CommandSourceStack source, String playerName) {
        // The name must match exactly, and a player who is offline gives null.
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(playerName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player " + playerName + " not online."));
        }
        return target;
    }
}
