/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/**
 * A block as placed in the world. Blocks here have one state each.
 */
public class BlockState {
    private final Block block;

    /** Host-internal: the state of {@code block}. */
    public BlockState(Block block) {
        this.block = block;
    }

    /** The block. */
    public Block m_60734_() {
        return block;
    }

    /** Whether the block gives off a redstone signal. */
    public boolean m_60803_() {
        return block.isSignalSource();
    }

    /** Whether the block is a full solid cube that hides its neighbours' faces. */
    public boolean m_60815_() {
        return block.occludes();
    }
}
