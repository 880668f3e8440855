/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/**
 * A line of text ready to draw, e.g. one line of wrapped text or an edit box's shown value.
 */
public interface FormattedCharSequence {
    /** Host-internal: the characters of the line. */
    String text();

    /** A sequence showing {@code text}; the style is not kept, as the stand-in draws no styles. */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return () -> text;
    }
}
