/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Items a player cannot use for a number of ticks.
 */
public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    /** Puts the item on cooldown for {@code ticks} ticks. */
    public void m_41524_(Item item, int ticks) {
        remaining.put(item, ticks);
    }

    /** Host-internal: one tick passes. */
    public void tick() {
        remaining.replaceAll((item, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
