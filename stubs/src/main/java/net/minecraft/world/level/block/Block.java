/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * A block kind. Its id comes from {@link ForgeRegistries#BLOCKS}; its item is the registered item
 * with the same id (air if there is none).
 */
public class Block {
    private final boolean occludes;
    private final boolean signalSource;
    private final BlockState defaultState;
    private Holder.Reference<Block> holder;

    /** Host-internal: a block that is a solid cube when {@code occludes} and a redstone source when {@code signalSource}. */
    public Block(boolean occludes, boolean signalSource) {
        this.occludes = occludes;
        this.signalSource = signalSource;
        this.defaultState = new BlockState(this);
    }

    /** The registry holder: the block's key and tags. */
    @SuppressWarnings("unchecked")
    public Holder.Reference<Block> m_204297_() {
        if (holder == null) {
            holder = new Holder.Reference<>((ForgeRegistry<Block>) ForgeRegistries.BLOCKS, this);
        }
        return holder;
    }

    /** The block's name, as a translatable text. */
    public Component m_49954_() {
        return Component.m_237115_(m_7705_());
    }

    /** The translation key, "block.&lt;namespace&gt;.&lt;path&gt;". */
    public String m_7705_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    /** The block's only state. */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** The item with the block's id, or air. */
    public Item m_5456_() {
        return ForgeRegistries.ITEMS.getValue(ForgeRegistries.BLOCKS.getKey(this));
    }

    /** Host-internal: whether the block is a solid cube. */
    public boolean occludes() {
        return occludes;
    }

    /** Host-internal: whether the block gives off a redstone signal. */
    public boolean isSignalSource() {
        return signalSource;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + id + "}";
    }
}
