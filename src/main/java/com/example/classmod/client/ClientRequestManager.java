/*
 * Requests are keyed by player UUID, so each player has at most one entry. addRequest also sets a
 * flag that stays raised until clearNewRequestFlag or clear. getRequestCount reports how many
 * distinct players currently have a request.
 */
package com.example.classmod.client;

import com.example.classmod.data.ClassChangeRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores admin class-change requests on the client side.
 */
public class ClientRequestManager {
    private static final Map<UUID, ClassChangeRequest> requests = new ConcurrentHashMap<>();
    private static boolean hasNewRequests = false;

    public static void addRequest(ClassChangeRequest request) {
        // A later request from the same player overwrites the earlier one.
        requests.put(request.getPlayerId(), request);
        hasNewRequests = true;
    }

    public static void removeRequest(UUID playerId) {
        requests.remove(playerId);
    }

    public static Collection<ClassChangeRequest> getRequests() {
        // A read-only view backed by the live map, so it reflects later changes.
        return Collections.unmodifiableCollection(requests.values());
    }

    /**
     * The old contents are cleared first, and duplicate player ids keep the last entry. The
     * new-request flag is not touched.
     */
    public static void setRequests(List<ClassChangeRequest> newRequests) {
        requests.clear();
        for (ClassChangeRequest request : newRequests) {
            requests.put(request.getPlayerId(), request);
        }
    }

    public static int getRequestCount() {
        return requests.size();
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
