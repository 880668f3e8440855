/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * A named key binding. Each press queues one click, which {@link #m_90859_()} takes back one at a
 * time. Every mapping made is listed by name (a later one with the same name replaces the earlier).
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final KeyConflictContext conflictContext;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    /**
     * Makes the mapping and lists it.
     *
     * @param name translation key naming the mapping
     * @param conflictContext where the key applies (in game, or everywhere)
     * @param type the input kind of the default key
     * @param keyCode the default key's code
     * @param category translation key of the group the mapping is shown in
     */
    public KeyMapping(String name, KeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /** Takes one queued click: true if there was one. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Host-internal: queues one click, as a key press does. */
    public void press() {
        clickCount++;
    }

    /** Host-internal: whether clicks are queued. */
    public boolean hasClicks() {
        return clickCount > 0;
    }

    /** Host-internal: how many clicks are queued. */
    public int clickCount() {
        return clickCount;
    }

    /** Host-internal: drops the queued clicks. */
    public void releaseAll() {
        clickCount = 0;
    }

    /** The default key's code. */
    public int getKeyCode() {
        return keyCode;
    }

    /** Host-internal: every mapping made, in the order made. */
    public static List<KeyMapping> all() {
        return Collections.unmodifiableList(new ArrayList<>(ALL.values()));
    }

    /** Host-internal: the mapping with this name, or null. */
    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }
}
