/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the server, the entity (null for the console), where, with which permission
 * level, and whether its feedback is shown. The {@code m_...} "with" members return changed copies.
 * Feedback goes to the entity's chat when it is a player, otherwise to standard output.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final boolean silent;

    /** Host-internal: a source for the entity (null for the console) with the given permission level. */
    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this(server, entity, null, null, permissionLevel, false);
    }

    private CommandSourceStack(MinecraftServer server, Entity entity, ServerLevel level, Vec3 position,
            int permissionLevel, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    /** With the entity as the one running the command. */
    public CommandSourceStack m_81329_(Entity entity) {
        return new CommandSourceStack(server, entity, level, position, permissionLevel, silent);
    }

    /** With the level the command runs in. */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(server, entity, level, position, permissionLevel, silent);
    }

    /** With the position the command runs at. */
    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(server, entity, level, position, permissionLevel, silent);
    }

    /** With the permission level. */
    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(server, entity, level, position, permissionLevel, silent);
    }

    /** With feedback (success and failure messages) suppressed. */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, entity, level, position, permissionLevel, true);
    }

    /** Whether the permission level is at least the given one. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** The entity running the command, or null for the console. */
    public Entity m_81373_() {
        return entity;
    }

    /** The player running the command, or null if it is not a player. */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** The player running the command; fails if it is not a player. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        ServerPlayer player = m_230896_();
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /** Reports success to the source unless suppressed; the second argument (tell other admins) is not acted on. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) {
            deliver(message.get());
        }
    }

    /** Reports failure to the source unless suppressed. */
    public void m_81352_(Component message) {
        if (!silent) {
            deliver(message);
        }
    }

    private void deliver(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            System.out.println("[Server] " + message.getString());
        }
    }
}
