/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

/** A button that runs its {@link OnPress} handler when pressed. */
public class Button extends AbstractButton {
    /** The usual narration: just the label. */
    protected static final CreateNarration f_252438_ = Supplier::get;

    /** The handler run on each press. */
    protected final OnPress onPress;

    /** Makes the button at (x, y) with the given size, label and press handler. */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** Starts a builder for a button with this label and press handler. */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Runs the press handler. */
    @Override
    public void m_5691_() {
        onPress.onPress(this);
    }

    /** What a button does when pressed. */
    @FunctionalInterface
    public interface OnPress {
        /** Called with the pressed button. */
        void onPress(Button button);
    }

    /** Makes the text read aloud for a button from its default text. */
    @FunctionalInterface
    public interface CreateNarration {
        /** The narration, given the default one. */
        Component createNarrationMessage(Supplier<Component> defaultNarration);
    }

    /** Collects a button's label, handler and bounds, then builds it. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        /** Starts with the label and handler, at (0, 0), 150x20. */
        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Sets position and size. */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Makes the button. */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress, f_252438_);
        }
    }
}
