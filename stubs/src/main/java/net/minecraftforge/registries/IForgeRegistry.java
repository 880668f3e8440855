/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * A registry: entries by id. Iterating gives the entries in registration order.
 */
public interface IForgeRegistry<V> extends Iterable<V> {

    /** The id of the entry, or null if it is not registered. */
    ResourceLocation getKey(V value);

    /** The entry with the id; for a registry with a default entry, an unknown id gives the default, otherwise null. */
    V getValue(ResourceLocation key);

    /** Whether an entry has the id. */
    boolean containsKey(ResourceLocation key);

    /** All ids. */
    Set<ResourceLocation> getKeys();

    /** All entries. */
    Collection<V> getValues();
}
