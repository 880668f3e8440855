/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server's end of a player's connection: sends packets, moves the player and disconnects it.
 */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    /** The player on this connection. */
    public ServerPlayer f_9743_;
    private final List<Packet<?>> sent = new ArrayList<>();

    /** Host-internal: the connection of {@code player}. */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    /** Disconnects the player with the reason shown to it. */
    public void m_9942_(Component reason) {
        f_9743_.disconnectReason = reason;
        server.disconnect(f_9743_);
    }

    /** Moves the player to the position and facing. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.setPos(x, y, z);
        f_9743_.setRot(yRot, xRot);
    }

    /** Sends a packet to the player's client (kept in {@code sent}). */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }
}
