/*
 * Client-side list of blocked entity ids, replaced as a whole and read back as an immutable copy.
 * The revision rises on each set, even with identical contents, so readers compare it to notice
 * updates.
 */
package com.example.classmod.client;

import java.util.ArrayList;
import java.util.List;

public final class ClientMobSpawnSettingsData {
    private static List<String> blockedEntityIds = new ArrayList<>();
    private static int revision = 0;

    private ClientMobSpawnSettingsData() {
    }

    public static synchronized void setBlockedEntityIds(List<String> entityIds) {
        blockedEntityIds = entityIds == null ? new ArrayList<>() : new ArrayList<>(entityIds);
        revision++;
    }

    public static synchronized List<String> getBlockedEntityIds() {
        // List.copyOf rejects null elements, so a stored list holding a null id makes this getter
        // throw.
        return List.copyOf(blockedEntityIds);
    }

    public static synchronized int getRevision() {
        return revision;
    }
}
