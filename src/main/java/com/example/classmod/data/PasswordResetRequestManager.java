/*
 * Keeps pending password reset requests in a concurrent map keyed by player UUID. A player
 * therefore has at most one pending request, and adding another replaces the old one. Callers add,
 * look up, list and remove requests through static methods without any extra locking.
 */
package com.example.classmod.data;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PasswordResetRequestManager {
    private static final Map<UUID, PasswordResetRequest> pendingRequests = new ConcurrentHashMap<>();
    
    private PasswordResetRequestManager() {}
    
    public static void addRequest(PasswordResetRequest request) {
        pendingRequests.put(request.getPlayerId(), request);
    }
    
    public static PasswordResetRequest removeRequest(UUID playerId) {
        return pendingRequests.remove(playerId);
    }
    
    public static Optional<PasswordResetRequest> getRequest(UUID playerId) {
        return Optional.ofNullable(pendingRequests.get(playerId));
    }
    
    /**
     * Returns a read-only live view of the map's values, so it reflects later additions and
     * removals rather than being a snapshot.
     */
    public static Collection<PasswordResetRequest> getAllRequests() {
        return Collections.unmodifiableCollection(pendingRequests.values());
    }
    
    public static boolean hasRequest(UUID playerId) {
        return pendingRequests.containsKey(playerId);
    }
    
    public static int getRequestCount() {
        return pendingRequests.size();
    }
    
    public static void clearAll() {
        pendingRequests.clear();
    }
}
