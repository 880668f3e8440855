/*
 * Client-side list of online player names with a revision counter. setOnlinePlayers replaces the
 * list and bumps the revision only when the incoming list differs, so readers can skip rebuilding
 * while the revision stays the same.
 */
package com.example.classmod.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientOnlinePlayersData {
    private static final List<String> ONLINE_PLAYERS = new ArrayList<>();
    private static int revision = 0;

    private ClientOnlinePlayersData() {
    }

    public static synchronized void setOnlinePlayers(List<String> names) {
        List<String> incoming = names == null ? List.of() : names;
        // List equality compares order, so the same names in a new order count as a change; a null
        // list is treated as empty.
        if (!ONLINE_PLAYERS.equals(incoming)) {
            ONLINE_PLAYERS.clear();
            ONLINE_PLAYERS.addAll(incoming);
            revision++;
        }
    }

    public static synchronized List<String> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(ONLINE_PLAYERS));
    }

    public static synchronized int getRevision() {
        return revision;
    }
}
