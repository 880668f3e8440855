/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Keys of the registries the mod names when it builds tag keys.
 */
public final class Registries {
    /** The block registry, {@code minecraft:block}. */
    public static final ResourceKey<Block> f_256747_ = ResourceKey.registry(ResourceLocation.fromNamespaceAndPath("minecraft", "block"));
    /** The item registry, {@code minecraft:item}. */
    public static final ResourceKey<Item> f_256913_ = ResourceKey.registry(ResourceLocation.fromNamespaceAndPath("minecraft", "item"));
    /** The entity type registry, {@code minecraft:entity_type}. */
    public static final ResourceKey<EntityType<?>> f_256939_ = ResourceKey.registry(ResourceLocation.fromNamespaceAndPath("minecraft", "entity_type"));

    private Registries() {
    }
}
