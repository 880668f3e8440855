/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.client.settings;

/** When a key mapping is live: everywhere, or only in the game world with no screen open. */
public enum KeyConflictContext {
    /** Live everywhere, screens included. */
    UNIVERSAL,
    /** Live only while no screen is open. */
    IN_GAME
}
