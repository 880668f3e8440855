/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity.player;

/**
 * What a player's game mode allows.
 */
public class Abilities {
    /** Whether the player builds without using up items (creative mode). */
    public boolean f_35937_;
}
