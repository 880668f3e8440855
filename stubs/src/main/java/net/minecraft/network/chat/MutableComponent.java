/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * A component whose style and appended components can be changed; the changing methods return
 * this component so calls can be chained.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    /** Host-internal: a component with the given contents, no style and nothing appended. */
    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> siblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(contents);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** Replaces the style with {@code change} applied to it. */
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    /** Applies the format (e.g. a color) to the style. */
    public MutableComponent m_130940_(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    /** Appends {@code component} after this one's text. */
    public MutableComponent m_7220_(Component component) {
        siblings.add(component);
        return this;
    }

    /** Appends the literal {@code text}. */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return (contents.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode();
    }

    /** The component's whole text, as {@link #getString()}. */
    @Override
    public String toString() {
        return getString();
    }
}
