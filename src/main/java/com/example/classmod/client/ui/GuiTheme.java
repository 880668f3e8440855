/*
 * Turns a single accent color into the shared palette and frame drawings used across the mod's
 * screens, so every panel, button, input box, scrollbar and selection row is tinted the same way.
 * Each drawing method starts by passing its accent through resolveAccent, which swaps BASE_ACCENT
 * for the accent of the player's current class. It then mixes that accent into fixed frost and
 * steel colors with blendRgb, adds alpha with withAlpha, and lays down cut-corner shapes through
 * drawChamferedFill and drawChamferedGradient. The methods hold no state apart from the constants,
 * and they draw in call order, so later layers are laid over earlier ones.
 */
package com.example.classmod.client.ui;

import com.example.classmod.client.ClientClassData;
import com.example.classmod.client.render.AnimationHelper;
import com.example.classmod.data.ClassManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

public final class GuiTheme {
    // ── palette ──────────────────────────────────────────────────
    public static final int BASE_ACCENT = 0xB86F3A;
    public static final int HEAT_GLOW = 0xAA68FF;
    public static final int FROST_LIGHT = 0xD1F3FF;
    public static final int FROST_MID = 0x4EDEFF;
    public static final int FROST_DARK = 0x080E1A;
    public static final int STEEL_DARK = 0x0A0B1A;
    public static final int STEEL_MID = 0x101827;
    public static final int STEEL_LIGHT = 0x17243D;
    public static final int STEEL_RIVET = 0x44AAD7;
    public static final int TEXT_PRIMARY = 0xEDFAFF;
    public static final int TEXT_MUTED = 0xB2C5EF;
    public static final int TEXT_DIM = 0x757E91;
    public static final int TEXT_DISABLED = 0x505A68;
    public static final int TEXT_ERROR = 0xFF6060;

    private GuiTheme() {}

    /**
     * Any other value is kept as a literal color with its alpha byte removed. This lets callers
     * pass either a fixed RGB or an ARGB value.
     */
    public static int resolveAccent(int accentRgb) {
        return accentRgb == BASE_ACCENT ? currentAccent() : accentRgb & 0x00FFFFFF;
    }

    /**
     * Falls back to BASE_ACCENT when no class id is set, when ClassManager has no definition for
     * the id, or when the definition's accent is zero once masked to RGB, so a zero accent counts
     * as "unset".
     */
    public static int currentAccent() {
        String classId = ClientClassData.getCurrentClassId();
        if (classId == null || classId.isBlank()) {
            return BASE_ACCENT;
        }
        return ClassManager.getClass(classId)
            .map(def -> def.getAccentColor() & 0x00FFFFFF)
            .filter(color -> color != 0)
            .orElse(BASE_ACCENT);
    }

    /**
     * Returns seconds that wrap every 1,000 seconds (1,000,000 ms). The small range keeps float
     * precision usable for animation phases.
     */
    public static float uiTime() {
        return (System.currentTimeMillis() % 1_000_000L) / 1000.0f;
    }

    // base color helpers
    public static int accentFrom(int accentRgb) {
        // Each of these four helpers blends a fixed base toward the resolved accent with its own
        // weight, so the same accent gives related but distinct shades.
        accentRgb = resolveAccent(accentRgb);
        return blendRgb(FROST_MID, accentRgb, 0.34f);
    }

    public static int borderFrom(int accentRgb) {
        accentRgb = resolveAccent(accentRgb);
        return blendRgb(FROST_MID, accentRgb, 0.42f);
    }

    public static int highlightFrom(int accentRgb) {
        accentRgb = resolveAccent(accentRgb);
        return blendRgb(STEEL_RIVET, accentRgb, 0.38f);
    }

    public static int steelFrom(int accentRgb) {
        accentRgb = resolveAccent(accentRgb);
        return blendRgb(STEEL_LIGHT, accentRgb, 0.24f);
    }

    /**
     * Only the RGB part of rgb is kept. alpha is shifted in without masking, so callers keep it
     * within 0 to 255.
     */
    public static int withAlpha(int alpha, int rgb) {
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Linear mix per channel, truncated toward zero, with the alpha byte dropped. Example: base
     * 0x000000, accent 0xFFFFFF, weight 0.5 gives 127.5 per channel, truncated to 0x7F7F7F.
     * Weights at or beyond 0 or 1 return an input unchanged.
     */
    public static int blendRgb(int base, int accent, float weight) {
        if (weight <= 0.0f) return base;
        if (weight >= 1.0f) return accent;

        int r = (int) (((base >> 16) & 0xFF) * (1.0f - weight) + ((accent >> 16) & 0xFF) * weight);
        int g = (int) (((base >> 8) & 0xFF) * (1.0f - weight) + ((accent >> 8) & 0xFF) * weight);
        int b = (int) ((base & 0xFF) * (1.0f - weight) + (accent & 0xFF) * weight);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each channel by (1 - amount) and clamps at zero, so an amount of 1 or more gives
     * black. The alpha byte is dropped.
     */
    public static int darken(int rgb, float amount) {
        int r = Math.max(0, (int) (((rgb >> 16) & 0xFF) * (1.0f - amount)));
        int g = Math.max(0, (int) (((rgb >> 8) & 0xFF) * (1.0f - amount)));
        int b = Math.max(0, (int) ((rgb & 0xFF) * (1.0f - amount)));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Moves each channel the given fraction of its remaining distance to 255. Example: channel
     * 0x80 (128) with amount 0.25 becomes 128 + 127 × 0.25 = 159.75, truncated to 159.
     */
    public static int lighten(int rgb, float amount) {
        int r = Math.min(0xFF, (int) (((rgb >> 16) & 0xFF) + ((255 - ((rgb >> 16) & 0xFF)) * amount)));
        int g = Math.min(0xFF, (int) (((rgb >> 8) & 0xFF) + ((255 - ((rgb >> 8) & 0xFF)) * amount)));
        int b = Math.min(0xFF, (int) (((rgb & 0xFF) + ((255 - (rgb & 0xFF)) * amount))));
        return (r << 16) | (g << 8) | b;
    }

    public static void styleEditBox(EditBox box) {
        if (box == null) return;
        box.m_94202_(TEXT_PRIMARY);
        box.m_94205_(TEXT_DISABLED);
        box.m_94182_(false);
    }

    public static void drawInput(GuiGraphics graphics, EditBox box, int accentRgb) {
        if (box == null) return;

        accentRgb = resolveAccent(accentRgb);
        int x = box.m_252754_();
        int y = box.m_252907_();
        int w = box.m_5711_();
        int h = box.m_93694_();
        int border = borderFrom(accentRgb);
        // When box.m_93696_() is true, the background and edge strips get stronger accent and
        // alpha values than in the other state.
        int bg = box.m_93696_() ? blendRgb(STEEL_MID, accentRgb, 0.10f) : STEEL_DARK;

        // The frame is filled one pixel larger on every side, and the body is drawn over it, so
        // only a 1-pixel border ring stays visible.
        drawChamferedFill(graphics, x - 1, y - 1, w + 2, h + 2, withAlpha(box.m_93696_() ? 0xCD : 0x69, border));
        drawChamferedFill(graphics, x, y, w, h, withAlpha(0xF6, bg));
        // A thin accent bar on the left edge, 2 pixels wide in the m_93696_() state and 1 pixel
        // wide otherwise.
        graphics.m_280509_(x + 1, y + 2, x + (box.m_93696_() ? 3 : 2), y + h - 2, withAlpha(box.m_93696_() ? 0xEB : 0x5A, border));
    }

    public static void drawPanel(GuiGraphics graphics, int x, int y, int w, int h, int accentRgb) {
        accentRgb = resolveAccent(accentRgb);
        int borderColor = borderFrom(accentRgb);
        // Glow goes first so that the border and body, drawn after it, cover its inner part and
        // leave only the spread outside the panel.
        drawOuterGlow(graphics, x, y, w, h, glowRgb(accentRgb), 0.20f, 2);
        drawChamferedFill(graphics, x, y, w, h, withAlpha(0x96, borderColor));
        drawChamferedGradient(graphics, x + 1, y + 1, w - 2, h - 2,
            withAlpha(0xF2, STEEL_MID),
            withAlpha(0xF6, STEEL_DARK));
        // The top edge is split into a bright, thicker strip over the first third (at least up to
        // x + 9) and a faint 1-pixel strip over the rest.
        graphics.m_280509_(x + 8, y + 1, x + Math.max(9, w / 3), y + 3, withAlpha(0xE1, borderColor));
        graphics.m_280509_(x + Math.max(9, w / 3), y + 1, x + w - 8, y + 2, withAlpha(0x37, borderColor));
    }

    public static void drawButtonFrame(GuiGraphics graphics, int x, int y, int w, int h, int accentRgb,
                                       boolean hovered, boolean active, float hoverProgress, float pressProgress) {
        drawButtonFrame(graphics, x, y, w, h, accentRgb, hovered, active, hoverProgress, pressProgress, true);
    }

    /**
     * The hover and press progress values are eased through AnimationHelper.glowEase and then
     * scale the body tint, the glow strength and the alpha of the edge strips. Example: at
     * hoverEase 1 the top color blends 0.23 toward the accent and the left strip alpha reaches
     * 0x6E + 0x7D = 0xEB.
     */
    public static void drawButtonFrame(GuiGraphics graphics, int x, int y, int w, int h, int accentRgb,
                                       boolean hovered, boolean active, float hoverProgress, float pressProgress,
                                       boolean allowOuterGlow) {
        accentRgb = resolveAccent(accentRgb);

        float hoverEase = AnimationHelper.glowEase(hoverProgress);
        float pressEase = AnimationHelper.glowEase(pressProgress);
        int border = borderFrom(accentRgb);
        int top = blendRgb(STEEL_MID, accentRgb, 0.07f + hoverEase * 0.16f);
        int bottom = blendRgb(STEEL_DARK, accentRgb, 0.03f + hoverEase * 0.08f);
        int bodyAlpha = active ? 0xEB : 0x96;
        // While pressed, the body shrinks by one pixel on every side and the left strip shifts by
        // the same amount, so the button looks pushed in.
        int inset = pressEase > 0.01f ? 1 : 0;

        // Glow is skipped at very low hover so that a nearly invisible glow is not drawn. Callers
        // can turn it off entirely, for example for packed lists.
        if (allowOuterGlow && hoverEase > 0.03f) {
            drawOuterGlow(graphics, x, y, w, h, glowRgb(accentRgb), hoverEase * 0.22f, 2);
        }

        drawChamferedFill(graphics, x, y, w, h, withAlpha(active ? 0x96 : 0x46, border));
        drawChamferedGradient(graphics, x + 1 + inset, y + 1 + inset, w - 2 - inset * 2, h - 2 - inset * 2,
            withAlpha(bodyAlpha, top),
            withAlpha(bodyAlpha, bottom));
        graphics.m_280509_(x + 2 + inset, y + 4 + inset, x + 4 + inset, y + h - 4 - inset,
            withAlpha((int) (0x6E + hoverEase * 0x7D), border));
        graphics.m_280509_(x + 5, y + h - 2, x + w - 6, y + h - 1,
            withAlpha((int) (0x23 + hoverEase * 0x5A), border));
    }

    public static void drawMiniPanel(GuiGraphics graphics, int x, int y, int w, int h, int accentRgb) {
        accentRgb = resolveAccent(accentRgb);
        int border = borderFrom(accentRgb);
        drawChamferedFill(graphics, x, y, w, h, withAlpha(0x5F, border));
        drawChamferedGradient(graphics, x + 1, y + 1, w - 2, h - 2,
            withAlpha(0xE6, STEEL_MID),
            withAlpha(0xEE, STEEL_DARK));
        // The top accent strip is capped at x + 28, or at 5 pixels from the right edge on narrow
        // panels.
        graphics.m_280509_(x + 5, y + 1, x + Math.min(w - 5, 28), y + 2, withAlpha(0xA5, border));
    }

    public static void drawPanelFlat(GuiGraphics graphics, int x, int y, int w, int h, int accentRgb) {
        accentRgb = resolveAccent(accentRgb);
        int borderColor = borderFrom(accentRgb);
        drawChamferedFill(graphics, x, y, w, h, withAlpha(0x69, borderColor));
        drawChamferedFill(graphics, x + 1, y + 1, w - 2, h - 2, withAlpha(0xEE, STEEL_DARK));
        graphics.m_280509_(x + 7, y + 1, x + w - 7, y + 2, withAlpha(0x5F, borderColor));
    }

    /**
     * Nothing is drawn when there is nothing to scroll or when the track is 8 pixels or shorter.
     */
    public static void drawScrollbar(GuiGraphics graphics, int x, int y, int trackHeight, int scroll, int maxScroll, int accentRgb) {
        if (maxScroll <= 0 || trackHeight <= 8) return;

        accentRgb = resolveAccent(accentRgb);
        int border = borderFrom(accentRgb);
        int width = 4;
        graphics.m_280509_(x, y, x + width, y + trackHeight, withAlpha(0x46, STEEL_DARK));

        int contentHeight = trackHeight + maxScroll;
        // The thumb length is proportional to the visible share of the content, with a floor of 12
        // pixels. Example: track 100 and maxScroll 100 give content 200, thumb 100×100/200 = 50
        // and travel 50, and scroll 50 puts the thumb at y + 50×50/100 = y + 25.
        int thumbHeight = Math.max(12, (trackHeight * trackHeight) / Math.max(1, contentHeight));
        int travel = Math.max(1, trackHeight - thumbHeight);
        // Multiplying as a long keeps travel × scroll from overflowing int. A negative scroll is
        // treated as zero.
        int thumbY = y + (int) ((long) travel * Math.max(0, scroll) / maxScroll);
        graphics.m_280509_(x, thumbY, x + width, thumbY + thumbHeight, withAlpha(0xD7, border));
        graphics.m_280509_(x, thumbY, x + 1, thumbY + thumbHeight, withAlpha(0xFF, lighten(border, 0.25f)));
    }

    /**
     * Draws expanding rectangles, outermost first, each 2 pixels wider per layer, with alpha
     * falling off by the square of the layer fraction. Example: strength 0.2 and 2 layers give an
     * effective strength of 0.05, so layer 2 (spread 4) gets alpha (int) 2.1 = 2 and layer 1
     * (spread 2) gets 0.525, which is raised to the floor of 1.
     */
    public static void drawOuterGlow(GuiGraphics graphics, int x, int y, int w, int h, int rgb, float strength, int layers) {
        if (strength <= 0.0f || layers <= 0) return;
        strength *= 0.25f;
        int safeLayers = Math.max(1, layers);

        for (int i = safeLayers; i >= 1; i--) {
            float t = (float) i / safeLayers;
            int spread = i * 2;
            int alpha = Math.max(1, (int) (0x2A * strength * t * t));
            graphics.m_280509_(x - spread, y - spread, x + w + spread, y + h + spread, withAlpha(alpha, rgb));
        }
    }

    /**
     * A null level falls back to using multiplier directly as the strength, with 3 layers.
     */
    public static void drawOuterGlow(GuiGraphics graphics, int x, int y, int w, int h, int rgb, GlowLevel level, float multiplier) {
        if (level == null) {
            drawOuterGlow(graphics, x, y, w, h, rgb, multiplier, 3);
            return;
        }
        drawOuterGlow(graphics, x, y, w, h, rgb, level.strength * multiplier, level.layers);
    }

    public static int glowRgb(int accentRgb) {
        accentRgb = resolveAccent(accentRgb);
        // Lightens the accent by 20%, then pulls it 16% toward a fixed color, so every class glow
        // shares a common warm cast.
        return blendRgb(lighten(accentRgb, 0.20f), 0xC58A4D, 0.16f);
    }

    public static int selectionFill(int accentRgb, boolean selected, boolean hovered) {
        accentRgb = resolveAccent(accentRgb);
        if (selected) {
            return withAlpha(0x7A, blendRgb(highlightFrom(accentRgb), glowRgb(accentRgb), 0.20f));
        }
        // An item that is neither selected nor hovered gets alpha 0, so callers can fill every row
        // without checking state.
        return hovered ? withAlpha(0x52, highlightFrom(accentRgb)) : withAlpha(0x00, accentRgb);
    }

    /**
     * Preset strength and layer pairs for the GlowLevel overload of drawOuterGlow, where strength
     * is further scaled by the caller's multiplier.
     */
    public enum GlowLevel {
        SOFT(0.18f, 2),
        MEDIUM(0.38f, 3),
        STRONG(0.62f, 4);

        private final float strength;
        private final int layers;

        GlowLevel(float strength, int layers) {
            this.strength = strength;
            this.layers = layers;
        }
    }

    /**
     * Three overlapping rectangles leave a 3-pixel stepped notch at each corner. Shapes 2 pixels
     * or smaller fall back to one rectangle, with negative sizes clamped to zero.
     */
    private static void drawChamferedFill(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        if (w <= 2 || h <= 2) {
            graphics.m_280509_(x, y, x + Math.max(0, w), y + Math.max(0, h), color);
            return;
        }
        graphics.m_280509_(x + 2, y, x + w - 2, y + h, color);
        graphics.m_280509_(x, y + 2, x + w, y + h - 2, color);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, color);
    }

    /**
     * Uses the same three-rectangle cut-corner layout as drawChamferedFill, passing the top and
     * bottom colors to each m_280024_ call.
     */
    private static void drawChamferedGradient(GuiGraphics graphics, int x, int y, int w, int h, int top, int bottom) {
        if (w <= 2 || h <= 2) {
            graphics.m_280024_(x, y, x + Math.max(0, w), y + Math.max(0, h), top, bottom);
            return;
        }
        graphics.m_280024_(x + 2, y, x + w - 2, y + h, top, bottom);
        graphics.m_280024_(x, y + 2, x + w, y + h - 2, top, bottom);
        graphics.m_280024_(x + 1, y + 1, x + w - 1, y + h - 1, top, bottom);
    }
}
