/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tints of blocks drawn with a colour (grass, leaves...). No tint sources are registered here. */
public class BlockColors {
    /**
     * The tint of the block for the given tint index, or -1 when the block has no tint source
     * (always, here). The level and position may be null.
     */
    public int m_92577_(BlockState state, Object level, BlockPos pos, int tintIndex) {
        return -1;
    }
}
