/*
 * Client-side copy of the action log. setLines swaps in the whole list and getLines returns a
 * snapshot copy, both synchronized on the class.
 */
package com.example.classmod.client;

import com.example.classmod.data.PlayerActionLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientActionLogData {
    private static final int MAX_LINES = 3000;
    private static final List<PlayerActionLogEntry> LINES = new ArrayList<>();

    private ClientActionLogData() {
    }

    public static synchronized void setLines(List<PlayerActionLogEntry> lines) {
        LINES.clear();
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Keeps only the newest 3000 entries: with 3500 incoming, start is 500 and entries 500 to
        // 3499 are copied.
        int start = Math.max(0, lines.size() - MAX_LINES);
        LINES.addAll(lines.subList(start, lines.size()));
    }

    public static synchronized List<PlayerActionLogEntry> getLines() {
        return Collections.unmodifiableList(new ArrayList<>(LINES));
    }
}
