/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A rectangular widget on a screen: position, size, label, tooltip, and the active/visible/hovered/
 * focused flags. A left click inside its bounds, while it is active and visible, runs
 * {@link #m_5716_(double, double)}.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** Width in GUI units. */
    protected int f_93618_;
    /** Height in GUI units. */
    protected int f_93619_;
    /** Whether the mouse was over the widget when it was last drawn. */
    protected boolean f_93622_;
    /** Whether the widget reacts to input; an inactive widget is still shown. */
    public boolean f_93623_ = true;
    /** Whether the widget is shown; a hidden widget takes no input. */
    public boolean f_93624_ = true;

    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    /** Makes the widget at (x, y) with the given size and label. */
    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** Draws the widget if it is visible, first noting whether the mouse is over it. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        f_93622_ = inBounds(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws the widget's body. */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Describes the widget for the screen reader. */
    protected abstract void m_168797_(NarrationElementOutput output);

    /** Writes the usual button description (its label); nothing is read aloud here. */
    protected void m_168802_(NarrationElementOutput output) {
    }

    /** Left-click handling: runs onClick when active, visible and clicked inside the bounds. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && inBounds(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** Called when the widget is clicked; does nothing unless overridden. */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** Whether (mouseX, mouseY) is on the widget while it is active and visible. */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inBounds(mouseX, mouseY);
    }

    /** Whether the point lies inside the bounds. */
    protected boolean inBounds(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** Whether the mouse is over the widget or it has focus. */
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    /** Whether the mouse was over the widget when it was last drawn. */
    public boolean m_274382_() {
        return f_93622_;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    /** The label. */
    public Component m_6035_() {
        return message;
    }

    /** Sets the label. */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** Sets the tooltip (null for none). */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Left edge. */
    public int m_252754_() {
        return x;
    }

    /** Top edge. */
    public int m_252907_() {
        return y;
    }

    /** Moves the left edge. */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** Moves the top edge. */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** The width. */
    public int m_5711_() {
        return f_93618_;
    }

    /** The height. */
    public int m_93694_() {
        return f_93619_;
    }

    /** Sets the width. */
    public void m_93674_(int width) {
        this.f_93618_ = width;
    }
}
