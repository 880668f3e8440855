/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Names a tag (a named set of elements) in one registry, e.g. {@code #minecraft:logs} among blocks.
 *
 * @param registry the key of the registry the tag belongs to
 * @param location the tag's id
 */
public record TagKey<T>(ResourceKey<T> registry, ResourceLocation location) {

    /** Creates the key of tag {@code location} in {@code registry}. */
    public static <T> TagKey<T> m_203882_(ResourceKey<T> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
