/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world;

/**
 * The hand an item is held or used in.
 */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
