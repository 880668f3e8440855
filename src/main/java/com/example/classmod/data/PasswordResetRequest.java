/*
 * Immutable description of one player's password reset request, with a creation time in epoch
 * milliseconds. toNetwork and fromNetwork write and read the four fields in the same order (id,
 * name, reason, timestamp), so the two must be changed together.
 */
package com.example.classmod.data;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class PasswordResetRequest {
    private final UUID playerId;
    private final String playerName;
    private final String reason;
    private final long timestamp;

    /**
     * Stamps the request with System.currentTimeMillis(). The four-argument form is for a known
     * time, such as one read back from the network.
     */
    public PasswordResetRequest(UUID playerId, String playerName, String reason) {
        this(playerId, playerName, reason, System.currentTimeMillis());
    }

    public PasswordResetRequest(UUID playerId, String playerName, String reason, long timestamp) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.reason = reason;
        this.timestamp = timestamp;
    }

    public UUID getPlayerId() {
        return this.playerId;
    }

    public String getPlayerName() {
        return this.playerName;
    }

    public String getReason() {
        return this.reason;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The order here must match fromNetwork exactly, because the buffer carries no field names.
     */
    public void toNetwork(FriendlyByteBuf buf) {
        buf.m_130077_(this.playerId);
        buf.m_130070_(this.playerName);
        buf.m_130070_(this.reason);
        buf.writeLong(this.timestamp);
    }

    public static PasswordResetRequest fromNetwork(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        String playerName = buf.m_130277_();
        String reason = buf.m_130277_();
        long timestamp = buf.readLong();
        return new PasswordResetRequest(playerId, playerName, reason, timestamp);
    }
}
