/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * The registry behind each {@link ForgeRegistries} field: ids to entries in registration order,
 * plus the tags of the registry (tag id to the set of entries in it).
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<V> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<V>> tags = new HashMap<>();

    /** Host-internal: an empty registry named {@code key}; {@code defaultKey} (may be null) names the entry an unknown id gives. */
    public ForgeRegistry(ResourceKey<V> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /** Host-internal: registers {@code value} under {@code id} and returns it. */
    public <T extends V> T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** Host-internal: adds the entries to the tag {@code tagId}. */
    @SafeVarargs
    public final void tag(ResourceLocation tagId, V... values) {
        Set<V> set = tags.computeIfAbsent(tagId, k -> Collections.newSetFromMap(new IdentityHashMap<>()));
        Collections.addAll(set, values);
    }

    /** Host-internal: whether the entry is in the tag (a tag of another registry never matches). */
    public boolean isInTag(V value, TagKey<V> tag) {
        if (tag == null || !key.equals(tag.registry())) {
            return false;
        }
        Set<V> set = tags.get(tag.location());
        return set != null && set.contains(value);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return value == null ? null : byValue.get(value);
    }

    @Override
    public V getValue(ResourceLocation id) {
        V value = id == null ? null : byId.get(id);
        if (value == null && defaultKey != null) {
            return byId.get(defaultKey);
        }
        return value;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return id != null && byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
