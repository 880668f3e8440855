/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.api.distmarker;

/** The physical side a process is: a game client or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
