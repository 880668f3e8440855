/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * A piece of chat or GUI text: its contents (literal text or a translation key with arguments),
 * a style, and further components appended after it.
 */
public interface Component {

    /** A component with the fixed text {@code text}. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** A component showing the translation of {@code key} (the key itself when none exists). */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    /**
     * A component showing the translation of {@code key} with {@code %s} / {@code %1$s}
     * filled from {@code args}; component arguments are resolved too.
     */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /** A component with no text. */
    static MutableComponent m_237119_() {
        return new MutableComponent(new LiteralContents(""));
    }

    /** The contents of this component alone. */
    ComponentContents m_214077_();

    /** Host-internal: the components appended after this one. */
    List<Component> siblings();

    /** A changeable copy of this component (contents, style and appended components). */
    MutableComponent m_6881_();

    /** The whole text: this component's contents followed by its appended components, translated. */
    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().text());
        for (Component sibling : siblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }
}
