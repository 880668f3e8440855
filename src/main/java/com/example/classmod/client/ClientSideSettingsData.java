/*
 * Holds the side settings last received from the server, with every access locked on the class.
 * Until set is called, sides count as enabled and required before class selection, with an empty
 * entry list.
 */
package com.example.classmod.client;

import java.util.ArrayList;
import java.util.List;

public final class ClientSideSettingsData {
    private static boolean enabled = true;
    private static boolean requireBeforeClassSelection = true;
    private static List<String> entries = new ArrayList<>();

    private ClientSideSettingsData() {
    }

    public static synchronized void set(boolean sideEnabled, boolean sideRequired, List<String> sideEntries) {
        enabled = sideEnabled;
        requireBeforeClassSelection = sideRequired;
        // A null list becomes empty. Otherwise the entries are copied away from the caller's list.
        entries = sideEntries == null ? new ArrayList<>() : new ArrayList<>(sideEntries);
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized boolean isRequireBeforeClassSelection() {
        return requireBeforeClassSelection;
    }

    public static synchronized List<String> getEntries() {
        // An unmodifiable snapshot, so callers cannot change the stored list.
        return List.copyOf(entries);
    }
}
