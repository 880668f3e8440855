/*
 * Draws one selectable class card: a translucent panel with a frame, a two-digit number and check
 * badge, a round icon plate with the class item, the upper-cased name, word-wrapped tags and, on
 * tall cards, a wrapped description. tick eases hoverProgress and selectProgress toward 0 or 1,
 * and m_87963_ scales the whole card about its centre from those values before calling the draw
 * helpers from back to front. Colours, the icon stack and the split tags are resolved once in the
 * constructor. Wrapped lines and the name width are cached until m_93674_ clears them, and a
 * static map shares circle row widths across all cards.
 */
package com.example.classmod.client.screen.widgets;

import com.example.classmod.client.ClassIconColors;
import com.example.classmod.client.render.AnimationHelper;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.config.ClassConfig;
import com.example.classmod.data.ClassDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Class card with hover and selection animations.
 * Fully custom-drawn with fills; its palette is derived from the class's accent
 * and glow colours.
 */
public class ClassCardWidget extends AbstractWidget {
    public static final float DEFAULT_MAX_SCALE = 1.15f;

    private final ClassDefinition classDef;
    /**
     * Zero-based; drawCardStatus shows it as index + 1 in two digits.
     */
    private final int index;

    private float hoverProgress = 0f;
    private float selectProgress = 0f;
    private float glowTime = 0f;
    private boolean isSelected = false;

    private final int cardWidth;
    private final int cardHeight;
    private final int iconSize;
    /**
     * Clamped to at least 1 in the constructor; it caps the render scale, so a card can grow but
     * never shrink.
     */
    private final float maxScale;
    /**
     * Clamped to 0 or more. A value of 0 makes drawGlowEffect draw nothing, and no other value
     * changes what it draws.
     */
    private final int glowSpread;

    // Cached per-card palette, resolved once in the constructor.
    private final int accentColor;
    private final int glowColor;
    private final int darkColor;
    private final int frostAccent;
    private final int steelAccent;
    private final int glowAccent;
    private final ItemStack iconStack;
    private final String displayNameUpper;
    private final String[] tagWords;
    private final String descriptionText;
    /**
     * Each list of wrapped lines is stored with the width it was wrapped for. A width of -1 means
     * nothing is cached, and any width change forces a rewrap.
     */
    private List<String> cachedTagLines;
    private int cachedTagLineMaxWidth = -1;
    private List<String> cachedDescriptionLines;
    private int cachedDescriptionLineMaxWidth = -1;
    private int cachedNameWidth = -1;
    /**
     * Shared by every card and keyed by radius, so the row widths for a given radius are computed
     * only once.
     */
    private static final Map<Integer, int[]> CIRCLE_HALF_WIDTH_CACHE = new HashMap<>();

    public ClassCardWidget(int x, int y, int width, int height, ClassDefinition classDef,
                          int index, float maxScale, int glowSpread) {
        super(x, y, width, height, Component.m_237113_(classDef.getDisplayName())
            .m_130938_(s -> s.m_131136_(false)));
        this.classDef = classDef;
        this.index = index;
        this.cardWidth = width;
        this.cardHeight = height;
        // Width 120 gives 40 and width 180 gives 60, capped to 48.
        this.iconSize = Math.min(48, width / 3);
        this.maxScale = Math.max(1.0f, maxScale);
        this.glowSpread = Math.max(0, glowSpread);
        this.accentColor = classDef.getAccentColor();
        this.glowColor = ClassIconColors.getGlowColor(classDef);
        this.frostAccent = GuiTheme.accentFrom(this.accentColor);
        this.steelAccent = GuiTheme.steelFrom(this.accentColor);
        // The panel base is blended with the accent at factor 0.12, and darkenColor then keeps 12%
        // of each channel. For example, a channel of 200 becomes 24, giving a very dark plate
        // colour.
        this.darkColor = darkenColor(GuiTheme.blendRgb(0x17120F, this.accentColor, 0.12f), 0.12f);
        this.glowAccent = GuiTheme.accentFrom(this.glowColor);
        this.iconStack = new ItemStack(classDef.getIconItem());
        this.displayNameUpper = classDef.getDisplayName().toUpperCase();
        // Splitting on single spaces turns a double space into an empty word, which wrapWords
        // joins back as an extra space.
        this.tagWords = classDef.getTagsString().split(" ");
        this.descriptionText = classDef.getDescription();
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public ClassDefinition getClassDef() {
        return classDef;
    }

    public void tick(float deltaTime) {
        // With animations off, both progress values snap to their end states and glowTime is left
        // unchanged.
        if (!ClassConfig.ENABLE_ANIMATIONS.get()) {
            this.hoverProgress = this.f_93622_ ? 1f : 0f;
            this.selectProgress = isSelected ? 1f : 0f;
            return;
        }

        float targetHover = this.f_93622_ ? 1f : 0f;
        // Hover eases at rate 6 and selection at 4.2, so selection fades in and out more slowly
        // than hover.
        hoverProgress = AnimationHelper.smoothLerp(hoverProgress, targetHover, 6f, deltaTime);

        float targetSelect = isSelected ? 1f : 0f;
        selectProgress = AnimationHelper.smoothLerp(selectProgress, targetSelect, 4.2f, deltaTime);

        // glowTime accumulates only while the card is selected and resets to 0 as soon as it is
        // deselected.
        if (isSelected) {
            glowTime += deltaTime;
        } else {
            glowTime = 0f;
        }
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        float baseScale = 1.0f;
        float hoverScale = 1.0f + (0.08f * AnimationHelper.easeOutCubic(hoverProgress));
        float selectScale = 1.0f + (0.12f * AnimationHelper.easeInOutSine(selectProgress));
        // The larger of the two scales is used rather than their product. With both eases at 1
        // this gives 1.12 instead of 1.21, and maxScale then caps it; a maxScale of 1.1 limits a
        // selected card to 1.1.
        float scale = baseScale * Math.max(hoverScale, selectScale);
        scale = Math.min(scale, maxScale);

        int centerX = m_252754_() + this.f_93618_ / 2;
        int centerY = m_252907_() + this.f_93619_ / 2;

        // Translating to the centre, scaling and translating back makes the card grow around its
        // centre rather than its top-left corner. The pop at the end must match this push.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(centerX, centerY, 0);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
        guiGraphics.m_280168_().m_252880_(-centerX, -centerY, 0);

        drawCardBackground(guiGraphics);

        // Below 0.01 the glow is skipped entirely, so unselected cards do not call drawGlowEffect.
        if (selectProgress > 0.01f) {
            drawGlowEffect(guiGraphics);
        }

        drawCardStatus(guiGraphics, font);
        drawClassIcon(guiGraphics);
        drawClassName(guiGraphics, font);
        drawTags(guiGraphics, font);
        drawDescription(guiGraphics, font);

        guiGraphics.m_280168_().m_85849_();
    }

    private void drawCardStatus(GuiGraphics guiGraphics, Font font) {
        int x = m_252754_();
        int y = m_252907_();

        // Index 0 shows "01" and index 11 shows "12"; only the number is drawn, so index 99 gives
        // "100".
        String number = String.format("%02d", index + 1);
        guiGraphics.m_280056_(font, number, x + 7, y + 7, 0x757E91, false);

        if (selectProgress > 0.05f) {
            // The badge appears once selectProgress passes 0.05. Its check mark alpha grows with
            // progress, while the badge fill alpha stops at 150.
            int alpha = Math.min(255, (int) (255 * selectProgress));
            int size = 14;
            int badgeX = x + f_93618_ - size - 6;
            int badgeY = y + 5;
            guiGraphics.m_280509_(badgeX, badgeY, badgeX + size, badgeY + size,
                    GuiTheme.withAlpha((int) (150 * selectProgress), GuiTheme.darken(glowColor, 0.45f)));
            guiGraphics.m_280137_(font, "\u2713", badgeX + size / 2, badgeY + 3, GuiTheme.withAlpha(alpha, 0xEDFAFF));
        }
    }

    private void drawCardBackground(GuiGraphics guiGraphics) {
        int x = m_252754_();
        int y = m_252907_();

        float hoverEase = AnimationHelper.glowEase(hoverProgress);
        float selectedEase = AnimationHelper.easeInOutSine(selectProgress);
        // Alpha runs from 190 at rest to 232 when fully selected; the RGB part of the panel colour
        // never changes.
        int bgAlpha = (int) (190 + (42 * selectedEase));
        int bgColor = (bgAlpha << 24) | 0x17120F;
        guiGraphics.m_280509_(x, y, x + f_93618_, y + f_93619_, bgColor);

        // Both the sheen and the frost overlay fade from their colour at the top edge to
        // transparent. The sheen covers the top third and the frost the top half, each inside the
        // 2 px border.
        int sheenAlpha = (int) (70 * Math.max(hoverEase, selectedEase));
        if (sheenAlpha > 0) {
            int sheenColor = (sheenAlpha << 24) | (steelAccent & 0xFFFFFF);
            guiGraphics.m_280024_(x + 2, y + 2, x + f_93618_ - 2, y + (f_93619_ / 3), sheenColor, 0x00000000);
        }

        int frostAlpha = (int) (40 * hoverEase);
        if (frostAlpha > 0) {
            int frostColor = (frostAlpha << 24) | (frostAccent & 0xFFFFFF);
            guiGraphics.m_280024_(x + 2, y + 2, x + f_93618_ - 2, y + (f_93619_ / 2), frostColor, 0x00000000);
        }

        // Alpha runs from 145 to 233. The four fills are 2 px strips, with the top and bottom
        // spanning the full width and the sides the full height.
        int borderAlpha = (int) (145 + (88 * Math.max(hoverEase, selectedEase)));
        int borderColor = (borderAlpha << 24) | (frostAccent & 0xFFFFFF);

        guiGraphics.m_280509_(x, y, x + f_93618_, y + 2, borderColor);
        guiGraphics.m_280509_(x, y + f_93619_ - 2, x + f_93618_, y + f_93619_, borderColor);
        guiGraphics.m_280509_(x, y, x + 2, y + f_93619_, borderColor);
        guiGraphics.m_280509_(x + f_93618_ - 2, y, x + f_93618_, y + f_93619_, borderColor);

        // A selected card gets a 2 px accent strip just above the bottom border and a fainter
        // strip just below the top border.
        if (selectedEase > 0.01f) {
            int accentAlpha = (int) (76 * selectedEase);
            int accentColor = (accentAlpha << 24) | (frostAccent & 0xFFFFFF);
            guiGraphics.m_280509_(x + 2, y + f_93619_ - 3, x + f_93618_ - 2, y + f_93619_ - 1, accentColor);
            int topAccentAlpha = (int) (34 * selectedEase);
            guiGraphics.m_280509_(x + 2, y + 2, x + f_93618_ - 2, y + 4, GuiTheme.withAlpha(topAccentAlpha, GuiTheme.highlightFrom(glowColor)));
        }
    }

    private void drawGlowEffect(GuiGraphics guiGraphics) {
        int x = m_252754_();
        int y = m_252907_();

        float selectEase = AnimationHelper.easeInOutSine(selectProgress);
        // The 1.32 factor lets each layer pass its base alpha, so every layer below is capped with
        // Math.min. For example, the frame gets 118 * 1.32 = 155, which is capped to 146.
        float glowStrength = selectEase * 1.32f;

        if (glowSpread > 0) {
            GuiTheme.drawOuterGlow(guiGraphics, x, y, f_93618_, f_93619_,
                    GuiTheme.glowRgb(glowColor), GuiTheme.GlowLevel.STRONG, glowStrength);

            int frameAlpha = Math.min(146, (int) (118 * glowStrength));
            if (frameAlpha > 0) {
                int frameColor = GuiTheme.withAlpha(frameAlpha, GuiTheme.highlightFrom(glowColor));
                guiGraphics.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + 2, frameColor);
                guiGraphics.m_280509_(x + 1, y + f_93619_ - 2, x + f_93618_ - 1, y + f_93619_ - 1, frameColor);
                guiGraphics.m_280509_(x + 1, y + 1, x + 2, y + f_93619_ - 1, frameColor);
                guiGraphics.m_280509_(x + f_93618_ - 2, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, frameColor);
            }

            int sideAlpha = Math.min(132, (int) (106 * glowStrength));
            if (sideAlpha > 0) {
                int sideColor = GuiTheme.withAlpha(sideAlpha, GuiTheme.highlightFrom(glowColor));
                guiGraphics.m_280509_(x, y + 8, x + 2, y + f_93619_ - 8, sideColor);
                guiGraphics.m_280509_(x + f_93618_ - 2, y + 8, x + f_93618_, y + f_93619_ - 8, sideColor);
            }

            int topAlpha = Math.min(102, (int) (78 * glowStrength));
            if (topAlpha > 0) {
                int topColor = GuiTheme.withAlpha(topAlpha, GuiTheme.highlightFrom(glowColor));
                guiGraphics.m_280024_(x + 4, y + 2, x + f_93618_ - 4, y + 8, topColor, 0x00000000);
            }

            int bottomAlpha = Math.min(76, (int) (54 * glowStrength));
            if (bottomAlpha > 0) {
                guiGraphics.m_280509_(x + 6, y + f_93619_ - 4, x + f_93618_ - 6, y + f_93619_ - 2,
                        GuiTheme.withAlpha(bottomAlpha, GuiTheme.highlightFrom(glowColor)));
            }

            int haloAlpha = Math.min(64, (int) (42 * glowStrength));
            if (haloAlpha > 0) {
                int haloColor = GuiTheme.withAlpha(haloAlpha, GuiTheme.highlightFrom(glowColor));
                // The halo gradients span from 4 px outside each side edge to 4 px inside it, so
                // they draw beyond the widget bounds.
                guiGraphics.m_280024_(x - 4, y + 12, x + 4, y + f_93619_ - 12, haloColor, 0x00000000);
                guiGraphics.m_280024_(x + f_93618_ - 4, y + 12, x + f_93618_ + 4, y + f_93619_ - 12, haloColor, 0x00000000);
            }
        }
    }

    private void drawClassIcon(GuiGraphics guiGraphics) {
        int x = m_252754_();
        int y = m_252907_();
        int iconCenterX = x + f_93618_ / 2;
        // The same top offset, max(15, cardHeight / 10), is used by the name, tags and description
        // so they stack under the icon. Height 200 with iconSize 40 puts the icon centre 20 + 20 =
        // 40 px below the top.
        int iconCenterY = y + Math.max(15, cardHeight / 10) + (iconSize / 2);

        int circleAlpha = (int) (210 + (30 * selectProgress));
        int circleColor = (circleAlpha << 24) | (darkColor & 0xFFFFFF);
        // The plate radius is half the icon size plus 6, so iconSize 40 gives radius 26, and the
        // outline uses the same radius.
        drawCircle(guiGraphics, iconCenterX, iconCenterY, iconSize / 2 + 6, circleColor);

        int borderAlpha = (int) (200 + (55 * Math.max(hoverProgress, selectProgress)));
        int borderColor = (borderAlpha << 24) | (frostAccent & 0xFFFFFF);
        drawCircleOutline(guiGraphics, iconCenterX, iconCenterY, iconSize / 2 + 6, borderColor);

        // The item is scaled by iconSize / 24, and the translate by -8 centres the 16-unit item
        // model on the icon centre. A z of 100 lifts it above the plate; iconSize 48 gives a scale
        // of 2.
        float itemScale = iconSize / 24.0f;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(iconCenterX, iconCenterY, 100);
        guiGraphics.m_280168_().m_85841_(itemScale, itemScale, 1.0f);
        guiGraphics.m_280168_().m_252880_(-8, -8, 0);

        guiGraphics.m_280480_(iconStack, 0, 0);

        guiGraphics.m_280168_().m_85849_();
    }

    private void drawClassName(GuiGraphics guiGraphics, Font font) {
        int x = m_252754_();
        int y = m_252907_();

        // The width is measured on first draw only and is reset by m_93674_.
        if (cachedNameWidth < 0) {
            cachedNameWidth = font.m_92895_(displayNameUpper);
        }
        int textWidth = cachedNameWidth;
        int textX = x + (f_93618_ - textWidth) / 2;
        // The name sits 10 px below the icon box, the tags at 22 px and the description at 48 px,
        // all measured from the same top offset.
        int textY = y + Math.max(15, cardHeight / 10) + iconSize + 10;

        int shadowColor = 0x0A0C10;
        guiGraphics.m_280056_(font, displayNameUpper, textX + 1, textY + 1, shadowColor, false);

        int nameColor = 0xF0E0CC;
        guiGraphics.m_280056_(font, displayNameUpper, textX, textY, nameColor, false);
    }

    private void drawTags(GuiGraphics guiGraphics, Font font) {
        int x = m_252754_();
        int y = m_252907_();
        int textY = y + Math.max(15, cardHeight / 10) + iconSize + 22;
        int maxWidth = f_93618_ - 10;

        if (cachedTagLines == null || cachedTagLineMaxWidth != maxWidth) {
            cachedTagLines = wrapWords(font, tagWords, maxWidth);
            cachedTagLineMaxWidth = maxWidth;
        }

        int tagColor = 0xFF000000 | (frostAccent & 0xFFFFFF);
        for (int i = 0; i < cachedTagLines.size(); i++) {
            String line = cachedTagLines.get(i);
            int lineWidth = font.m_92895_(line);
            // Each tag line is centred on its own and placed 9 px below the previous one; the
            // number of tag lines is not limited.
            guiGraphics.m_280056_(font, line, x + (f_93618_ - lineWidth) / 2, textY + (i * 9), tagColor, false);
        }
    }

    private void drawDescription(GuiGraphics guiGraphics, Font font) {
        int x = m_252754_();
        int y = m_252907_();
        // Alpha runs from 0.72 to 0.94, which gives a text alpha of 183 to 239.
        float alpha = 0.72f + (0.22f * Math.max(selectProgress, hoverProgress));

        // Cards shorter than 135 px draw no description at all.
        if (cardHeight < 135) return;

        int maxWidth = f_93618_ - 18;
        int textAlpha = (int) (255 * alpha);
        int textColor = (textAlpha << 24) | 0xCBA579;

        if (cachedDescriptionLines == null || cachedDescriptionLineMaxWidth != maxWidth) {
            cachedDescriptionLines = wrapText(font, descriptionText, maxWidth);
            cachedDescriptionLineMaxWidth = maxWidth;
        }

        int descY = y + Math.max(15, cardHeight / 10) + iconSize + 48;
        // The line count is how many 10 px lines fit above a 10 px bottom margin, clamped to 1..5.
        // For example, height 140 with iconSize 40 gives descY = y + 103, and (140 - 10 - 103) /
        // 10 = 2 lines.
        int maxLines = Math.max(1, Math.min(5, (y + f_93619_ - 10 - descY) / 10));

        for (int i = 0; i < cachedDescriptionLines.size() && i < maxLines; i++) {
            String line = cachedDescriptionLines.get(i);
            guiGraphics.m_280056_(font, line, x + 9, descY + (i * 10), textColor, false);
        }
    }

    /**
     * Carriage returns are dropped and the text is split on line feeds. Empty paragraphs become
     * blank lines, and blank lines at the end are removed.
     */
    private List<String> wrapText(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;

        String[] paragraphs = text.replace("\r", "").split("\n");
        for (String paragraph : paragraphs) {
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }
            wrapParagraph(font, lines, paragraph, maxWidth);
        }

        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    /**
     * Each pass takes the prefix that font.m_92834_ returns for the remaining text. If that prefix
     * is shorter than the rest, it is cut back to the last space or tab past index 0 so that words
     * stay whole.
     */
    private void wrapParagraph(Font font, List<String> lines, String paragraph, int maxWidth) {
        String remaining = paragraph;
        while (!remaining.isEmpty()) {
            String next = font.m_92834_(remaining, maxWidth);
            // An empty prefix ends the loop, because no progress could be made.
            if (next.isEmpty()) break;

            if (next.length() < remaining.length()) {
                int lastSpace = Math.max(next.lastIndexOf(' '), next.lastIndexOf('\t'));
                if (lastSpace > 0) next = next.substring(0, lastSpace);
            }

            next = next.stripTrailing();
            // If cutting at whitespace left nothing, the raw prefix is used with a width of at
            // least 1 so the loop still consumes characters.
            if (next.isEmpty()) {
                next = font.m_92834_(remaining, Math.max(1, maxWidth));
            }

            lines.add(next);
            // The consumed characters and any whitespace after them are removed before the next
            // pass.
            remaining = remaining.substring(Math.min(next.length(), remaining.length())).stripLeading();
        }
    }

    /**
     * The outline is drawn as 48 points whose cosine and sine are stored in fixed point scaled by
     * 1024, so drawing uses only integer math. For example, i = 12 is a quarter turn and stores
     * cos 0 and sin 1024.
     */
    private static final int OUTLINE_SEGMENTS = 48;
    private static final int[] OUTLINE_COS = new int[OUTLINE_SEGMENTS];
    private static final int[] OUTLINE_SIN = new int[OUTLINE_SEGMENTS];
    static {
        for (int i = 0; i < OUTLINE_SEGMENTS; i++) {
            double angle = 2.0 * Math.PI * i / OUTLINE_SEGMENTS;
            OUTLINE_COS[i] = (int) Math.round(Math.cos(angle) * 1024);
            OUTLINE_SIN[i] = (int) Math.round(Math.sin(angle) * 1024);
        }
    }

    /**
     * The wrap is greedy: words are added while the joined line fits. A single word wider than
     * maxWidth still goes on its own line rather than being split.
     */
    private List<String> wrapWords(Font font, String[] words, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();

        for (String word : words) {
            String testLine = line.length() > 0 ? line + " " + word : word;
            if (font.m_92895_(testLine) > maxWidth && line.length() > 0) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(testLine);
            }
        }

        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    /**
     * The disc is drawn as one 1 px row per dy from -radius to radius, each row 2 * halfWidth
     * wide.
     */
    private void drawCircle(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        int[] halfWidths = getCircleHalfWidths(radius);
        for (int dy = -radius; dy <= radius; dy++) {
            int halfWidth = halfWidths[dy + radius];
            guiGraphics.m_280509_(centerX - halfWidth, centerY + dy, centerX + halfWidth, centerY + dy + 1, color);
        }
    }

    private void drawCircleOutline(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        for (int i = 0; i < OUTLINE_SEGMENTS; i++) {
            // For radius 26, point 0 lands 26 * 1024 / 1024 = 26 px to the right of the centre.
            int x = centerX + (OUTLINE_COS[i] * radius / 1024);
            int y = centerY + (OUTLINE_SIN[i] * radius / 1024);
            guiGraphics.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    private static int[] getCircleHalfWidths(int radius) {
        return CIRCLE_HALF_WIDTH_CACHE.computeIfAbsent(radius, r -> {
            int[] spans = new int[r * 2 + 1];
            int rr = r * r;
            for (int dy = -r; dy <= r; dy++) {
                // Each row width is truncated to an integer. For r = 3 the half widths are 0, 2,
                // 2, 3, 2, 2, 0 from top to bottom.
                spans[dy + r] = (int) Math.sqrt(Math.max(0, rr - dy * dy));
            }
            return spans;
        });
    }

    @Override
    public void m_93674_(int width) {
        // After the parent call, every text cache is marked stale so that the next draw measures
        // and wraps again.
        super.m_93674_(width);
        cachedTagLines = null;
        cachedDescriptionLines = null;
        cachedTagLineMaxWidth = -1;
        cachedDescriptionLineMaxWidth = -1;
        cachedNameWidth = -1;
    }

    /**
     * Each channel is multiplied by the factor and truncated, and the alpha byte of the input is
     * dropped.
     */
    private int darkenColor(int color, float factor) {
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        m_168802_(narrationElementOutput);
    }
}
