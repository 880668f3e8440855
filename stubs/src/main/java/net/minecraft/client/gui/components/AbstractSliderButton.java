/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A slider holding a value from 0 to 1. A click sets the value from where along the slider it
 * lands (the handle is 8 units wide, so the track runs from x + 4 to x + width - 4); Left and Right
 * arrows step it. Each change calls {@link #m_5697_()} then {@link #m_5695_()}.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** The value, from 0 to 1. */
    protected double f_93577_;

    /** Makes the slider at (x, y) with the given size, label and starting value. */
    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** Brings the label up to date with the value. */
    protected abstract void m_5695_();

    /** Applies the value to what the slider controls. */
    protected abstract void m_5697_();

    /** Sets the value from the click's position along the track. */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    /** Left and Right arrows move the value by one track unit. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_) {
            return false;
        }
        boolean left = keyCode == 263;
        if (left || keyCode == 262) {
            double step = 1.0 / Math.max(1, f_93618_ - 8);
            setValue(f_93577_ + (left ? -step : step));
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (m_252754_() + 4)) / (double) Math.max(1, f_93618_ - 8));
    }

    private void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    /** Host-internal: the value, from 0 to 1. */
    public double getValue() {
        return f_93577_;
    }

    /** Nothing is drawn here. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
