/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures text as the game's font would be laid out here: every character is 6 units wide and a
 * line is 9 units high. Nothing is drawn.
 */
public class Font {
    /** Width of one character. */
    public static final int CHAR_WIDTH = 6;

    /** Height of one line. */
    public final int f_92710_ = 9;
    /** Line step the mod reads beside {@link #f_92710_}; the same 9 units here. */
    public final int f_92712_ = 9;
    /** Line step the mod reads beside {@link #f_92710_}; the same 9 units here. */
    public final int f_92713_ = 9;

    /** Width of the text (0 for null). */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** Width of the component's text. */
    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** Width of a laid-out line (0 for null). */
    public int width(FormattedCharSequence text) {
        return text == null ? 0 : m_92895_(text.text());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (count <= fit) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /**
     * Breaks the component's text into lines no wider than maxWidth: at line breaks, then at the
     * last space that fits, and inside a word only when the word alone is too wide. The lines are
     * plain (empty style).
     */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : splitLines(text == null ? "" : text.getString(), maxWidth)) {
            out.add(FormattedCharSequence.m_13714_(line, Style.f_131099_));
        }
        return out;
    }

    /** Host-internal: the plain text lines {@link #m_92923_} makes. */
    public List<String> splitLines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int fit = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (rest.codePointCount(0, rest.length()) > fit) {
                int cutEnd = rest.offsetByCodePoints(0, fit);
                int space = rest.lastIndexOf(' ', cutEnd);
                if (space > 0) {
                    lines.add(rest.substring(0, space));
                    rest = rest.substring(space + 1);
                } else {
                    lines.add(rest.substring(0, cutEnd));
                    rest = rest.substring(cutEnd);
                }
            }
            lines.add(rest);
        }
        return lines;
    }
}
