/*
 * Keeps the client's copy of pending password-reset requests, keyed by player UUID so each player
 * has at most one entry. addRequest also raises a "new requests" flag. That flag is lowered only
 * by clearNewRequestFlag or clear; removal and full replacement leave it as it was.
 */
package com.example.classmod.client;

import com.example.classmod.data.PasswordResetRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientPasswordResetRequestManager {
    private static final Map<UUID, PasswordResetRequest> requests = new ConcurrentHashMap<>();
    /**
     * Only addRequest sets this flag. A bulk refresh through setRequests does not mark anything as
     * new.
     */
    private static boolean hasNewRequests = false;

    private ClientPasswordResetRequestManager() {
    }

    public static void addRequest(PasswordResetRequest request) {
        // A second request from the same player replaces the first.
        requests.put(request.getPlayerId(), request);
        hasNewRequests = true;
    }

    public static void removeRequest(UUID playerId) {
        requests.remove(playerId);
    }

    public static Collection<PasswordResetRequest> getRequests() {
        // A read-only view over the live map, so later adds and removals show through it.
        return Collections.unmodifiableCollection(requests.values());
    }

    /**
     * The map is emptied and then refilled. When the list holds duplicate player ids, the last one
     * wins.
     */
    public static void setRequests(List<PasswordResetRequest> newRequests) {
        requests.clear();
        for (PasswordResetRequest request : newRequests) {
            requests.put(request.getPlayerId(), request);
        }
    }

    public static boolean hasNewRequests() {
        return hasNewRequests;
    }

    public static void clearNewRequestFlag() {
        hasNewRequests = false;
    }

    public static void clear() {
        requests.clear();
        hasNewRequests = false;
    }
}
