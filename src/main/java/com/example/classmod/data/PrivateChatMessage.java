/*
 * Immutable private chat message with sender, recipient, text and timestamp, in the shape
 * PrivateChatManager stores and persists.
 */
package com.example.classmod.data;

public record PrivateChatMessage(
    String senderName,
    String recipientName,
    String message,
    long timestamp
) {
}
