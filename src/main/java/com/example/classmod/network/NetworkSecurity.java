/*
 * Null-safe authentication check: a null player counts as unauthenticated, and any other player is
 * passed to AuthManager.
 */
package com.example.classmod.network;

import com.example.classmod.data.AuthManager;

import net.minecraft.server.level.ServerPlayer;

final class NetworkSecurity {
    private NetworkSecurity() {
    }

    static boolean isAuthenticated(ServerPlayer player) {
        return player != null && AuthManager.isAuthenticated(player);
    }
}
