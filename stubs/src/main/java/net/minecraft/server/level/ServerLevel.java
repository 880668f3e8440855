/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * The server's level.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    /** Host-internal: the level of {@code server}. */
    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** Host-internal: the server. */
    public MinecraftServer getServer() {
        return server;
    }
}
