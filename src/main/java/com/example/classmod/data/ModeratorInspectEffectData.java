/*
 * Carries an effect id with a duration and amplifier, turning a null id into an empty string and
 * negative numbers into zero.
 */
package com.example.classmod.data;

public record ModeratorInspectEffectData(String effectId, int durationTicks, int amplifier) {
    public ModeratorInspectEffectData {
        effectId = effectId == null ? "" : effectId;
        durationTicks = Math.max(0, durationTicks);
        amplifier = Math.max(0, amplifier);
    }
}
