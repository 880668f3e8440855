/*
 * Carries one player's request to change class: who asked, their current class id, a free-text
 * reason and a time in milliseconds. toNetwork and fromNetwork copy it across the network in a
 * fixed field order.
 */
package com.example.classmod.data;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Запрос игрока на смену класса.
 */
public class ClassChangeRequest {
    private final UUID playerId;
    private final String playerName;
    private final String currentClassId;
    private final String reason;
    private final long timestamp;

    /**
     * Stamps the current time, for a request made locally.
     */
    public ClassChangeRequest(UUID playerId, String playerName, String currentClassId, String reason) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.currentClassId = currentClassId;
        this.reason = reason;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Keeps the timestamp as given; fromNetwork uses this so the decoded copy keeps the sender's
     * time.
     */
    public ClassChangeRequest(UUID playerId, String playerName, String currentClassId, String reason, long timestamp) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.currentClassId = currentClassId;
        this.reason = reason;
        this.timestamp = timestamp;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getCurrentClassId() {
        return currentClassId;
    }

    public String getReason() {
        return reason;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The order here must match fromNetwork exactly: UUID, name, class id, reason, then the long
     * timestamp. Changing one side alone misreads every field after the change.
     */
    public void toNetwork(FriendlyByteBuf buf) {
        buf.m_130077_(playerId); // m_130077_ = writeUUID
        buf.m_130070_(playerName); // m_130070_ = writeUtf
        buf.m_130070_(currentClassId);
        buf.m_130070_(reason);
        buf.writeLong(timestamp);
    }

    public static ClassChangeRequest fromNetwork(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_(); // m_130259_ = readUUID
        String playerName = buf.m_130277_(); // m_130277_ = readUtf
        String currentClassId = buf.m_130277_();
        String reason = buf.m_130277_();
        long timestamp = buf.readLong();
        return new ClassChangeRequest(playerId, playerName, currentClassId, reason, timestamp);
    }
}
