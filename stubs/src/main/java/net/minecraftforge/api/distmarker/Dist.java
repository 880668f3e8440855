/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.api.distmarker;

/** The physical side a process is: a game client or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    /** True for the client side. */
    public boolean isClient() {
        return this == CLIENT;
    }

    /** True for the dedicated server side. */
    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
