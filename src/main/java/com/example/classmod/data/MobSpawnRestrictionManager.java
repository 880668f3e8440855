/*
 * Holds a process-wide set of entity type ids whose spawning is restricted, stored as
 * "namespace:path" strings in insertion order. Ids enter through setBlockedEntityIds or
 * addBlockedEntityId, and both pass them through normalizeEntityId. Because of that, isBlocked can
 * compare the registry key's string form directly against the set. keepOnlyExistingEntityIds
 * prunes ids that are absent from the Forge entity registry. Every method that touches the set is
 * synchronized on the class.
 */
package com.example.classmod.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobSpawnRestrictionManager {
    /**
     * A LinkedHashSet keeps ids in the order they were added, so the returned lists are stable,
     * and ids that normalize to the same string are stored once.
     */
    private static final Set<String> blockedEntityIds = new LinkedHashSet<>();

    private MobSpawnRestrictionManager() {
    }

    /**
     * Replaces the whole set. A null collection leaves it empty, and entries that normalize to
     * blank are dropped.
     */
    public static synchronized void setBlockedEntityIds(Collection<String> ids) {
        blockedEntityIds.clear();
        if (ids == null) {
            return;
        }

        for (String id : ids) {
            String normalized = normalizeEntityId(id);
            if (!normalized.isBlank()) {
                blockedEntityIds.add(normalized);
            }
        }
    }

    public static synchronized List<String> getBlockedEntityIds() {
        return List.copyOf(blockedEntityIds);
    }

    public static synchronized boolean isBlocked(EntityType<?> type) {
        if (type == null) {
            return false;
        }

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null && blockedEntityIds.contains(key.toString());
    }

    public static synchronized boolean addBlockedEntityId(String id) {
        String normalized = normalizeEntityId(id);
        if (normalized.isBlank()) {
            return false;
        }
        return blockedEntityIds.add(normalized);
    }

    public static synchronized boolean removeBlockedEntityId(String id) {
        String normalized = normalizeEntityId(id);
        if (normalized.isBlank()) {
            return false;
        }
        return blockedEntityIds.remove(normalized);
    }

    public static synchronized void clear() {
        blockedEntityIds.clear();
    }

    /**
     * Example: "  #Zombie " is trimmed and lowercased to "#zombie", stripped of '#' and prefixed
     * to "minecraft:zombie". Null or blank input, or a null result from
     * ResourceLocation.m_135820_, gives an empty string, which callers treat as invalid.
     */
    public static String normalizeEntityId(String raw) {
        if (raw == null) {
            return "";
        }

        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        if (cleaned.isBlank()) {
            return "";
        }

        if (!cleaned.contains(":")) {
            cleaned = "minecraft:" + cleaned;
        }

        ResourceLocation loc = ResourceLocation.m_135820_(cleaned);
        return loc == null ? "" : loc.toString();
    }

    /**
     * Rebuilds the set from the ids that parse and are registered, then returns what was kept.
     * Unregistered ids are removed from the set, not just hidden.
     */
    public static synchronized List<String> keepOnlyExistingEntityIds() {
        List<String> valid = new ArrayList<>();
        for (String id : blockedEntityIds) {
            ResourceLocation loc = ResourceLocation.m_135820_(id);
            if (loc != null && ForgeRegistries.ENTITY_TYPES.containsKey(loc)) {
                valid.add(loc.toString());
            }
        }

        blockedEntityIds.clear();
        blockedEntityIds.addAll(valid);
        return List.copyOf(blockedEntityIds);
    }
}
