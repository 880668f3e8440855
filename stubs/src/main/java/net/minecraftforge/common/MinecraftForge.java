/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

/** Holds the game-wide event bus on which gameplay events are posted. */
public class MinecraftForge {
    /** The game bus (the "FORGE" bus); host code calls clear() on it before a fresh start. */
    public static final EventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}
