package com.example.classmod.network;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Helpers for decoding packet payloads with range checks.
 */
public final class NetworkDecodeUtil {

    private NetworkDecodeUtil() {
    }

    /**
     * Reads a VarInt count and rejects values outside {@code [0, maximum]}.
     */
    public static int readBoundedVarInt(FriendlyByteBuf buf, int maximum, String fieldName) {
        int value = buf.m_130242_();
        return requireRange(value, maximum, fieldName);
    }

    /**
     * Both bounds are inclusive: with maximum 10, values 0 and 10 pass, while -1 and 11 throw a
     * DecoderException naming the field.
     */
    public static int requireRange(int value, int maximum, String fieldName) {
        if (value < 0 || value > maximum) {
            throw new DecoderException(fieldName + " count " + value + " is outside 0.." + maximum);
        }
        return value;
    }
}
