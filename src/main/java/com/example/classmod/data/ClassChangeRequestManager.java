/*
 * Keeps at most one pending class change request per player in a static ConcurrentHashMap that
 * every caller shares, keyed by the player id taken from the request itself.
 */
package com.example.classmod.data;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClassChangeRequestManager {
    private static final Map<UUID, ClassChangeRequest> pendingRequests = new ConcurrentHashMap<>();

    public static void addRequest(ClassChangeRequest request) {
        // A second request for the same player silently replaces the earlier one; a null player id
        // throws, because ConcurrentHashMap rejects null keys.
        pendingRequests.put(request.getPlayerId(), request);
    }

    public static ClassChangeRequest removeRequest(UUID playerId) {
        return pendingRequests.remove(playerId);
    }

    public static Optional<ClassChangeRequest> getRequest(UUID playerId) {
        return Optional.ofNullable(pendingRequests.get(playerId));
    }

    public static Collection<ClassChangeRequest> getAllRequests() {
        // Read-only view over the live map values, not a snapshot, so later adds and removes show
        // through it.
        return Collections.unmodifiableCollection(pendingRequests.values());
    }

    public static boolean hasRequest(UUID playerId) {
        return pendingRequests.containsKey(playerId);
    }

    public static void clearAll() {
        pendingRequests.clear();
    }

    public static int getRequestCount() {
        return pendingRequests.size();
    }
}
