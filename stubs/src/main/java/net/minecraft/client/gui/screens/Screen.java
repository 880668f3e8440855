/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A full-window screen: a title, the widgets added in {@link #m_7856_()}, and the one child that
 * has keyboard focus. Clicks go to the first child that uses them (which then takes focus); keys
 * and typed characters go to the focused child; Escape closes the screen when
 * {@link #m_6913_()} allows.
 */
public class Screen implements Renderable {
    private static boolean controlDown;
    private static boolean shiftDown;

    /** The title. */
    protected final Component f_96539_;
    /** The game, set when the screen is shown. */
    protected Minecraft f_96541_;
    /** The font, set when the screen is shown. */
    protected Font f_96547_;
    /** Width in GUI units, set when the screen is shown. */
    protected int f_96543_;
    /** Height in GUI units, set when the screen is shown. */
    protected int f_96544_;
    /** Everything drawn each frame, in the order added. */
    protected final List<Renderable> f_169369_ = new ArrayList<>();

    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    /** Makes the screen with its title. */
    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** The title. */
    public Component m_96636_() {
        return f_96539_;
    }

    /**
     * Host-internal: shows the screen in a window of the given size: sets the game, font and size,
     * drops the old widgets and runs {@link #m_7856_()}.
     */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** Adds the screen's widgets; empty unless overridden. */
    protected void m_7856_() {
    }

    /** Runs once per client tick while shown. */
    public void m_86600_() {
    }

    /** Draws every renderable. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(f_169369_)) {
            r.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Closes the screen (shows none). */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Called when the screen stops being shown. */
    public void m_7861_() {
    }

    /** Whether the game pauses while this screen is shown. */
    public boolean m_7043_() {
        return true;
    }

    /** Whether Escape closes the screen. */
    public boolean m_6913_() {
        return true;
    }

    /** Adds a widget that is both drawn and takes input; returns it. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    /** Removes every widget and clears the focus. */
    protected void m_169413_() {
        f_169369_.clear();
        children.clear();
        focused = null;
    }

    /** Host-internal: adds a widget that takes input; it is drawn too when it is {@link Renderable}. */
    public void addWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            f_169369_.add(renderable);
        }
        children.add(widget);
    }

    /** Host-internal: removes one widget (drawn and input), dropping focus if it had it. */
    public void removeWidget(GuiEventListener widget) {
        f_169369_.remove(widget);
        children.remove(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    /** The widgets that take input, in the order added (read-only view). */
    public List<GuiEventListener> m_6702_() {
        return Collections.unmodifiableList(children);
    }

    /** Moves keyboard focus to the child (null for none). */
    public void m_7522_(GuiEventListener child) {
        if (focused == child) {
            if (child != null) {
                child.m_93692_(true);
            }
            return;
        }
        if (focused != null) {
            focused.m_93692_(false);
        }
        focused = child;
        if (child != null) {
            child.m_93692_(true);
        }
    }

    /** Gives the child focus when the screen opens. */
    protected void m_264313_(GuiEventListener child) {
        m_7522_(child);
    }

    /** Offers the click to each child in order; the first that uses it takes focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(child)) {
                    m_7522_(child);
                }
                return true;
            }
        }
        return false;
    }

    /** Offers the scroll to the children under the mouse. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    /** Escape closes the screen when allowed; other keys go to the focused child. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** Typed characters go to the focused child. */
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** Whether a Control key is held. */
    public static boolean m_96637_() {
        return controlDown;
    }

    /** Whether a Shift key is held. */
    public static boolean m_96638_() {
        return shiftDown;
    }
}
