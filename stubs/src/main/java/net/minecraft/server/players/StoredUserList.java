/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of bans, one per key (account UUID or IP address); expired bans are dropped when looked up.
 */
public class StoredUserList<K, V extends BanListEntry<?>> {
    private final Map<K, V> entries = new LinkedHashMap<>();
    private final java.util.function.Function<V, K> keyOf;
    private final Runnable onChange;

    /** Host-internal: entries are keyed by {@code keyOf}; {@code onChange} (may be null) runs after each change. */
    protected StoredUserList(java.util.function.Function<V, K> keyOf, Runnable onChange) {
        this.keyOf = keyOf;
        this.onChange = onChange;
    }

    /** Adds the entry, replacing one with the same key. */
    public void m_11381_(V entry) {
        entries.put(keyOf.apply(entry), entry);
        changed();
    }

    /** Host-internal: the live entry for the key, or null. */
    public V get(K key) {
        V entry = entries.get(key);
        if (entry != null && entry.hasExpired()) {
            entries.remove(key);
            changed();
            return null;
        }
        return entry;
    }

    /** Host-internal: removes the entry for the key; returns whether there was one. */
    public boolean remove(K key) {
        boolean removed = entries.remove(key) != null;
        if (removed) {
            changed();
        }
        return removed;
    }

    /** Host-internal: the live entries. */
    public Collection<V> getEntries() {
        entries.values().removeIf(BanListEntry::hasExpired);
        return Collections.unmodifiableCollection(new ArrayList<>(entries.values()));
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
