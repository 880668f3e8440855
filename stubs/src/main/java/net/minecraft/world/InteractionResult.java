/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world;

/**
 * The outcome of using an item or interacting.
 */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
