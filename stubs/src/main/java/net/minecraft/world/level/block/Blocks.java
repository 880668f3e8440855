/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla blocks the mod names directly; all blocks are in {@link ForgeRegistries#BLOCKS}.
 */
public final class Blocks {
    /** minecraft:air. */
    public static final Block f_50016_ = ForgeRegistries.BLOCKS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "air"));

    private Blocks() {
    }
}
