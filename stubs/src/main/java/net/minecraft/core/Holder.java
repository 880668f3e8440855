/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A registry entry as seen from its registry: its key and the tags it belongs to.
 */
public interface Holder<T> {

    /** Whether the entry is in the tag. */
    boolean m_203656_(TagKey<T> tag);

    /** The entry's key (its id in its registry). */
    ResourceKey<T> m_205785_();

    /**
     * The holder of a registered entry: asks its registry for the key and the tags.
     */
    final class Reference<T> implements Holder<T> {
        private final net.minecraftforge.registries.ForgeRegistry<T> registry;
        private final T value;

        /** Host-internal: the holder of {@code value} in {@code registry}. */
        public Reference(net.minecraftforge.registries.ForgeRegistry<T> registry, T value) {
            this.registry = registry;
            this.value = value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return registry.isInTag(value, tag);
        }

        @Override
        public ResourceKey<T> m_205785_() {
            return ResourceKey.registry(registry.getKey(value));
        }
    }
}
