/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * A player on the server: its connection, its IP address, its operator level and the messages it
 * has been sent.
 */
public class ServerPlayer extends Player {
    /** Host-internal: prints each message sent to a player (set by the launcher); null is silent. */
    public static BiConsumer<ServerPlayer, Component> CHAT_SINK;

    /** The server. */
    public final MinecraftServer f_8924_;
    /** The connection. */
    public ServerGamePacketListenerImpl f_8906_;
    /** Host-internal: every message sent to the player, oldest first (kept across respawns). */
    public final List<Component> chat = new ArrayList<>();
    /** Host-internal: why the player was disconnected by the server, or null. */
    public Component disconnectReason;
    private String ipAddress = "127.0.0.1";

    /** Host-internal: a player of {@code server} in {@code level}. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    /** The level, as the server's level. */
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    /** The IP address the player connected from. */
    public String m_9239_() {
        return ipAddress;
    }

    /** Host-internal: sets the IP address the player connected from. */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /** Moves the player to the level, position and facing. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != this.level) {
            this.level.removeEntity(this);
            this.level = level;
            level.addFreshEntity(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    /** Sends the player a message: kept in {@link #chat} and passed to {@link #CHAT_SINK}. */
    @Override
    public void m_213846_(Component message) {
        chat.add(message);
        BiConsumer<ServerPlayer, Component> sink = CHAT_SINK;
        if (sink != null) {
            sink.accept(this, message);
        }
    }

    /** Whether the player's operator level is at least {@code permissionLevel}. */
    @Override
    public boolean m_20310_(int permissionLevel) {
        return permissionLevel() >= permissionLevel;
    }

    @Override
    protected int permissionLevel() {
        return f_8924_.m_6846_().getOpLevel(m_20148_());
    }
}
