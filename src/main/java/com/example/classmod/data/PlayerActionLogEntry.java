/*
 * One logged player action, with its time in epoch milliseconds and free-form details.
 */
package com.example.classmod.data;

public record PlayerActionLogEntry(long timestamp, String playerName, String action, String details) {
}
