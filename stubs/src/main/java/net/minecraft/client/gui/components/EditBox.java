/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A one-line text field. It holds its text (at most the max length, 32 until set), a cursor and a
 * selection end; typed characters and Backspace/Delete/arrow/Home/End keys edit it while it has
 * focus and is editable. Every change of the text calls the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean editable = true;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter;

    /** Makes an empty field at (x, y) with the given size; message names it for narration. */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** The text. */
    public String m_94155_() {
        return value;
    }

    /** Replaces the text (cut to the max length), puts the cursor at the end and tells the responder. */
    public void m_94144_(String text) {
        String next = text == null ? "" : text;
        if (next.length() > maxLength) {
            next = next.substring(0, maxLength);
        }
        value = next;
        m_94201_();
        highlightPos = cursorPos;
        changed();
    }

    /** Sets the max length, cutting the text (and telling the responder) when it is longer. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            highlightPos = Math.min(highlightPos, value.length());
            changed();
        }
    }

    /** Sets the handler told the new text after each change (null for none). */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Sets how the visible text is turned into drawn text, given the text and first shown index. */
    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    /** Sets the grey text shown while the field is empty. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** Sets whether the field draws its border. */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** Sets whether typing changes the text. */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** Sets the text colour. */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** Sets the text colour used while not editable. */
    public void m_94205_(int color) {
        this.textColorUneditable = color;
    }

    /** Moves the cursor (clamped to the text) and ends any selection there. */
    public void m_94196_(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        highlightPos = cursorPos;
    }

    /** Moves the cursor to the end of the text. */
    public void m_94201_() {
        m_94196_(value.length());
    }

    /** Sets the other end of the selection (clamped to the text). */
    public void m_94208_(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    /**
     * Puts text in place of the selection at the cursor, cut to what fits in the max length, and
     * tells the responder.
     */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String add = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        value = value.substring(0, start) + add + value.substring(end);
        cursorPos = start + add.length();
        highlightPos = cursorPos;
        changed();
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) {
            return;
        }
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        cursorPos = from;
        highlightPos = from;
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    /** Types one character while the field has focus and is editable; control characters and the section sign are refused. */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    /** Backspace, Delete, Left, Right, Home and End while the field has focus. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        switch (keyCode) {
            case 259:
                if (editable) {
                    deleteChars(-1);
                }
                return true;
            case 261:
                if (editable) {
                    deleteChars(1);
                }
                return true;
            case 263:
                m_94196_(cursorPos - 1);
                return true;
            case 262:
                m_94196_(cursorPos + 1);
                return true;
            case 268:
                m_94196_(0);
                return true;
            case 269:
                m_94201_();
                return true;
            default:
                return false;
        }
    }

    /** A left click inside a visible field puts the cursor at the end and is used; clicks elsewhere are not. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_ || button != 0 || !inBounds(mouseX, mouseY)) {
            return false;
        }
        m_94201_();
        return true;
    }

    /** Nothing is drawn here. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
