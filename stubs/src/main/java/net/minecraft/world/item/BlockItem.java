/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/**
 * The item form of a block; it is named like its block.
 */
public class BlockItem extends Item {
    private final Block block;

    /** Host-internal: the item of {@code block}. */
    public BlockItem(Block block) {
        super();
        this.block = block;
    }

    /** The block this item places. */
    public Block m_40614_() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.m_7705_();
    }
}
