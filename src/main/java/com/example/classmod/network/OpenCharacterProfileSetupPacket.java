/*
 * Sends the client the data for the character profile setup screen, optionally prefilled with
 * earlier answers and a prompt to reuse an earlier quenta. The constructor replaces nulls with
 * empty strings and clamps the age at zero. encode writes the flag, five capped strings and the
 * age in a fixed order, and decode reads them back in that order through the same constructor.
 * handle queues a single call that passes all seven values to openCharacterProfileSetup on the
 * holder's access object.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenCharacterProfileSetupPacket {
    private final boolean showReuseQuentaPrompt;
    private final String previousQuenta;
    private final String previousFullName;
    private final String previousCharacter;
    private final int previousAge;
    private final String previousAppearanceDescription;
    private final String previousShortBiography;

    /**
     * Default form with no reuse prompt, all previous strings empty and age 0.
     */
    public OpenCharacterProfileSetupPacket() {
        this(false, "", "", "", 0, "", "");
    }

    public OpenCharacterProfileSetupPacket(boolean showReuseQuentaPrompt,
                                           String previousQuenta,
                                           String previousFullName,
                                           String previousCharacter,
                                           int previousAge,
                                           String previousAppearanceDescription,
                                           String previousShortBiography) {
        this.showReuseQuentaPrompt = showReuseQuentaPrompt;
        // Nulls become empty strings so encode never receives null, and a negative age becomes 0.
        this.previousQuenta = previousQuenta == null ? "" : previousQuenta;
        this.previousFullName = previousFullName == null ? "" : previousFullName;
        this.previousCharacter = previousCharacter == null ? "" : previousCharacter;
        this.previousAge = Math.max(0, previousAge);
        this.previousAppearanceDescription = previousAppearanceDescription == null ? "" : previousAppearanceDescription;
        this.previousShortBiography = previousShortBiography == null ? "" : previousShortBiography;
    }

    /**
     * Each length cap here is paired with the same cap in decode, and the age sits between the
     * character and appearance strings on both sides; changing one side alone misreads every later
     * field.
     */
    public static void encode(OpenCharacterProfileSetupPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.showReuseQuentaPrompt);
        buf.m_130072_(msg.previousQuenta, 2048);
        buf.m_130072_(msg.previousFullName, 64);
        buf.m_130072_(msg.previousCharacter, 80);
        buf.m_130130_(msg.previousAge);
        buf.m_130072_(msg.previousAppearanceDescription, 180);
        buf.m_130072_(msg.previousShortBiography, 2048);
    }

    /**
     * Values pass through the constructor again, so a decoded negative age is clamped to 0 here
     * too.
     */
    public static OpenCharacterProfileSetupPacket decode(FriendlyByteBuf buf) {
        return new OpenCharacterProfileSetupPacket(
                buf.readBoolean(),
                buf.m_130136_(2048),
                buf.m_130136_(64),
                buf.m_130136_(80),
                buf.m_130242_(),
                buf.m_130136_(180),
                buf.m_130136_(2048)
        );
    }

    /**
     * Only one queued call is made, and every value reaches the client unchanged from the decoded
     * packet.
     */
    public static void handle(OpenCharacterProfileSetupPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientPacketAccessHolder.get().openCharacterProfileSetup(
                        msg.showReuseQuentaPrompt,
                        msg.previousQuenta,
                        msg.previousFullName,
                        msg.previousCharacter,
                        msg.previousAge,
                        msg.previousAppearanceDescription,
                        msg.previousShortBiography))
                ;
        ctx.get().setPacketHandled(true);
    }
}
