/*
 * Holds the race settings last sent by the server, for the client's menus to read. Every access
 * locks on the class, so set replaces all four values as one unit. Until the first set, race
 * selection counts as enabled and required before both class and side, with no entries.
 */
package com.example.classmod.client;

import java.util.ArrayList;
import java.util.List;

public final class ClientRaceSettingsData {
    private static boolean enabled = true;
    private static boolean requireBeforeClassSelection = true;
    private static boolean requireBeforeSideSelection = true;
    private static List<String> entries = new ArrayList<>();

    private ClientRaceSettingsData() {
    }

    public static synchronized void set(boolean raceEnabled, boolean raceRequiredBeforeClass, boolean raceRequiredBeforeSide, List<String> raceEntries) {
        enabled = raceEnabled;
        requireBeforeClassSelection = raceRequiredBeforeClass;
        requireBeforeSideSelection = raceRequiredBeforeSide;
        // A null list becomes empty. Otherwise the entries are copied, so later changes to the
        // caller's list do not reach the stored settings.
        entries = raceEntries == null ? new ArrayList<>() : new ArrayList<>(raceEntries);
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized boolean isRequireBeforeClassSelection() {
        return requireBeforeClassSelection;
    }

    public static synchronized boolean isRequireBeforeSideSelection() {
        return requireBeforeSideSelection;
    }

    public static synchronized List<String> getEntries() {
        // Returns an unmodifiable snapshot, so callers cannot change the stored list. List.copyOf
        // rejects null elements, so the entries are expected to contain none.
        return List.copyOf(entries);
    }
}
