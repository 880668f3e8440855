/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * The look of a piece of text: its color and whether it is bold. Immutable; the {@code with}
 * methods return changed copies. A null part means "inherit from the enclosing text".
 */
public final class Style {
    /** The style with nothing set. */
    public static final Style f_131099_ = new Style(null, null);

    private final Integer color;
    private final Boolean bold;

    private Style(Integer color, Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    /** This style with bold set to {@code bold} (null to inherit). */
    public Style m_131136_(Boolean bold) {
        return new Style(color, bold);
    }

    /** Host-internal: this style with the format's color applied. */
    public Style applyFormat(ChatFormatting format) {
        return new Style(format.color(), bold);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(color, style.color) && Objects.equals(bold, style.bold);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + "}";
    }
}
