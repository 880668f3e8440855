/*
 * A Button subclass whose frame and label are drawn with eased hover and press animations. tick
 * moves hoverProgress and pressProgress toward their targets using the frame delta. m_5691_ starts
 * a press by setting pressProgress to 1, and m_87963_ reads both values to draw the themed frame,
 * an underline and a shadowed, possibly shortened label. tick has to run every frame for these
 * values to move; if it does not, pressProgress stays at 1 after a click and the label stays
 * shifted.
 */
package com.example.classmod.client.screen.widgets;

import com.example.classmod.client.render.AnimationHelper;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.config.ClassConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Animated button.
 * - Smooth hover effect using lerp
 * - Short press animation that shifts the label
 */
public class AnimatedButton extends Button {
    /**
     * Both progress values are written only by tick and m_5691_; the renderer only reads them.
     */
    private float hoverProgress = 0f;
    private float pressProgress = 0f;
    /**
     * Keeps the press decay running until pressProgress drops below 0.01. After that the value is
     * no longer updated until the next press.
     */
    private boolean wasPressed = false;

    private int accentColor;
    private boolean outerGlowEnabled = true;

    public AnimatedButton(int x, int y, int width, int height, Component message, 
                         OnPress onPress, int accentColor) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.accentColor = accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setOuterGlowEnabled(boolean outerGlowEnabled) {
        this.outerGlowEnabled = outerGlowEnabled;
    }

    /** Resolves live-theme accent sentinels at render time. */
    private int resolvedAccent() {
        return accentColor == 0xB86F3A ? GuiTheme.currentAccent() : accentColor;
    }

    /**
     * Must be called every frame with delta time.
     * Updates animations smoothly using simple lerp interpolation.
     */
    public void tick(float deltaTime) {
        // With animations off, hover snaps straight to 0 or 1 from f_93622_ and the press offset
        // is cleared, so a click never shifts the label.
        if (!ClassConfig.ENABLE_ANIMATIONS.get()) {
            hoverProgress = this.f_93622_ ? 1f : 0f;
            pressProgress = 0f;
        } else {
            float targetHover = this.m_198029_() ? 1f : 0f;
            hoverProgress = AnimationHelper.smoothLerp(hoverProgress, targetHover, 12f, deltaTime);

            if (wasPressed) {
                pressProgress = AnimationHelper.smoothLerp(pressProgress, 0f, 10f, deltaTime);
                // Any value below about 0.33 already rounds to a shift of 0 in m_87963_, so
                // stopping the decay at 0.01 causes no visible jump.
                if (pressProgress < 0.01f) wasPressed = false;
            }
        }
    }

    @Override
    public void m_5691_() {
        // Only when f_93623_ is true does a press start the animation and reach the parent
        // handler; otherwise the call does nothing.
        if (this.f_93623_) {
            wasPressed = true;
            pressProgress = 1f;
            super.m_5691_();
        }
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        int x = this.m_252754_();
        int y = this.m_252907_();
        // pressProgress 1 gives round(1.5) = 2 px, and 0.3 gives round(0.45) = 0. The label
        // therefore moves right and down by at most 2 px and settles back as the press decays.
        int pressShift = Math.round(pressProgress * 1.5f);

        int accent = resolvedAccent();
        GuiTheme.drawButtonFrame(guiGraphics, x, y, this.f_93618_, this.f_93619_,
                accent, this.m_198029_(), this.f_93623_, hoverProgress, pressProgress,
                this.outerGlowEnabled);

        float hoverEase = AnimationHelper.glowEase(hoverProgress);
        // Alpha is 25 at hoverEase 0 and 85 at hoverEase 1. When f_93623_ is false it is 0, and
        // the underline is skipped.
        int underlineAlpha = this.f_93623_ ? (int) (25 + hoverEase * 60) : 0;
        if (underlineAlpha > 0) {
            int underline = GuiTheme.withAlpha(underlineAlpha, GuiTheme.highlightFrom(accent));
            // Width 120 gives an inset of max(6, 20) = 20 px per side, and width 30 gives 6. The
            // fill is one pixel high, between 4 and 3 px above the bottom edge.
            int inset = Math.max(6, this.f_93618_ / 6);
            guiGraphics.m_280509_(x + inset, y + this.f_93619_ - 4, x + this.f_93618_ - inset, y + this.f_93619_ - 3, underline);
        }

        // Fitting to the width minus 10 leaves about 5 px of padding on each side.
        String message = fitButtonText(font, this.m_6035_().getString(), this.f_93618_ - 10);
        int textWidth = font.m_92895_(message);
        int textX = x + (this.f_93618_ - textWidth) / 2 + pressShift;
        // A glyph height of 8 is used to centre the text vertically, and the press shift is added
        // after centring.
        int textY = y + (this.f_93619_ - 8) / 2 + pressShift;

        int textColor = this.f_93623_ ? 0xEDFAFF : 0x505A68;
        int shadowColor = GuiTheme.withAlpha(this.f_93623_ ? 150 : 70, 0x0A0B1A);
        // The shadow is drawn first, one pixel down and right, so the main text is painted over
        // it.
        guiGraphics.m_280056_(font, message, textX + 1, textY + 1, shadowColor, false);
        guiGraphics.m_280056_(font, message, textX, textY, textColor, false);
    }

    private static String fitButtonText(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (font.m_92895_(text) <= maxWidth) {
            return text;
        }

        // Text that fits is returned unchanged. Otherwise it is cut to maxWidth minus the ellipsis
        // width and "..." is appended.
        int ellipsisWidth = font.m_92895_("...");
        // If the width cannot hold the ellipsis plus 2 px, the text is cut with no ellipsis, using
        // a width of at least 1.
        if (maxWidth <= ellipsisWidth + 2) {
            return font.m_92834_(text, Math.max(1, maxWidth));
        }

        String truncated = font.m_92834_(text, maxWidth - ellipsisWidth);
        return truncated + "...";
    }
}
