/*
 * Keeps an in-memory, capped history of player actions, oldest first. add appends an entry and
 * drops the oldest ones beyond 5000, and recent returns the newest slice as an immutable copy.
 */
package com.example.classmod.data;

import java.util.ArrayList;
import java.util.List;

public final class PlayerActionLogManager {
    private static final int MAX_STORED = 5000;
    private static final List<PlayerActionLogEntry> HISTORY = new ArrayList<>();

    private PlayerActionLogManager() {
    }

    public static synchronized void add(String playerName, String action, String details) {
        // Entries without a player name or an action are ignored, and null details are stored as
        // an empty string.
        if (playerName == null || playerName.isBlank() || action == null || action.isBlank()) {
            return;
        }

        HISTORY.add(new PlayerActionLogEntry(
            System.currentTimeMillis(),
            playerName,
            action,
            details == null ? "" : details
        ));
        trimToLimit();
    }

    private static void trimToLimit() {
        while (HISTORY.size() > MAX_STORED) {
            HISTORY.remove(0);
        }
    }

    public static synchronized List<PlayerActionLogEntry> recent(int limit) {
        if (HISTORY.isEmpty()) {
            return List.of();
        }

        // The limit is clamped to 1..5000. For example, with 20 entries a limit of 0 returns the
        // last one and a limit of 50 returns all 20.
        int capped = Math.max(1, Math.min(limit, MAX_STORED));
        int from = Math.max(0, HISTORY.size() - capped);
        return List.copyOf(HISTORY.subList(from, HISTORY.size()));
    }
}
