/*
 * Two client event handlers on the Forge bus adjust buttons without sharing any state. After a
 * title screen is built, the first handler removes buttons whose translation key appears in
 * HIDE_KEYS, or whose lowercased text contains one of four fragments. After any screen whose class
 * sits directly in com.example.classmod.client.screen renders, the second handler paints over each
 * AbstractButton that is not an AnimatedButton. It draws a themed frame and then centred, shadowed
 * text that is trimmed to fit the button.
 */
package com.example.classmod.client.event;

import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side button tweaks:
 * - remove vanilla language/accessibility buttons from the title screen
 * - draw class-menu styling over plain buttons on the mod's own screens
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ButtonStyleHandler {
    /**
     * Exact keys, compared with equals against the key of a button whose contents are
     * TranslatableContents; any match hides the button.
     */
    private static final String[] HIDE_KEYS = {
            "options.accessibility.title",
            "options.accessibility",
            "options.language",
            "language",
            "narrator.button.language",
            "accessibility.onboarding.accessibility.button"
    };

    private ButtonStyleHandler() {}

    @SubscribeEvent
    public static void onScreenInitPost(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen)) {
            return;
        }

        // Matches are collected first and removed after the loop, so the listener list is not
        // changed while it is being iterated.
        List<GuiEventListener> toRemove = new ArrayList<>();
        for (GuiEventListener listener : event.getListenersList()) {
            if (!(listener instanceof AbstractButton button)) {
                continue;
            }

            // The key stays null for contents that are not translatable, such as literal text, and
            // only the text test below then applies.
            String key = null;
            if (button.m_6035_().m_214077_() instanceof TranslatableContents tc) {
                key = tc.m_237508_();
            }

            // The text is lowercased with Locale.ROOT so the fragment checks match regardless of
            // case and of the player's locale.
            String text = button.m_6035_().getString().toLowerCase(Locale.ROOT);
            boolean hide = false;
            if (key != null) {
                for (String k : HIDE_KEYS) {
                    if (k.equals(key)) {
                        hide = true;
                        break;
                    }
                }
            }
            // The text check is a fallback for buttons that carry no listed key; contains means a
            // label such as "Language..." also matches "language".
            if (!hide) {
                if (text.contains("language") || text.contains("язык")
                        || text.contains("accessibility") || text.contains("специальн")) {
                    hide = true;
                }
            }

            if (hide) {
                toRemove.add(button);
            }
        }

        for (GuiEventListener listener : toRemove) {
            event.removeListener(listener);
        }
    }

    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        // Only screens whose class sits directly in this package are restyled; vanilla screens are
        // left untouched.
        if (!isOurModScreen(screen)) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        for (GuiEventListener child : screen.m_6702_()) {
            // AnimatedButton instances are skipped, so only the other AbstractButton children get
            // the overlay frame.
            if (child instanceof AbstractButton button && !(child instanceof AnimatedButton)) {
                drawClassMenuStyleButton(guiGraphics, button);
            }
        }
    }

    /**
     * The package name must match exactly, so classes in subpackages such as widgets do not count;
     * a null package returns false.
     */
    private static boolean isOurModScreen(Screen screen) {
        Package pkg = screen.getClass().getPackage();
        return pkg != null && "com.example.classmod.client.screen".equals(pkg.getName());
    }

    private static void drawClassMenuStyleButton(GuiGraphics guiGraphics, AbstractButton button) {
        int x = button.m_252754_();
        int y = button.m_252907_();
        int w = button.m_5711_();
        int h = button.m_93694_();
        boolean hovered = button.m_274382_();
        boolean active = button.f_93623_;
        int accent = GuiTheme.currentAccent();

        GuiTheme.drawButtonFrame(guiGraphics, x, y, w, h, accent, hovered, active, hovered ? 1f : 0f, 0f);

        Font font = Minecraft.m_91087_().f_91062_;
        // Subtracting 10 from the width leaves about 5 px of padding on each side before the text
        // is trimmed.
        String text = fitButtonText(font, button.m_6035_().getString(), w - 10);
        int textWidth = font.m_92895_(text);
        int textX = x + (w - textWidth) / 2;
        // Centring uses 8 px as the text height; for h = 20 the text starts 6 px below the top.
        int textY = y + (h - 8) / 2;
        int textColor = active ? 0x00EDFAFF : 0x00505A68;
        // The shadow is drawn first, offset 1 px right and down, so the main text lands on top;
        // the shadow alpha is 0x96 when active and 0x4B when inactive.
        guiGraphics.m_280056_(font, text, textX + 1, textY + 1, GuiTheme.withAlpha(active ? 0x96 : 0x4B, 0x000A0B1A), false);
        guiGraphics.m_280056_(font, text, textX, textY, textColor, false);
    }

    /**
     * Text that fits is returned as is; otherwise it is cut to maxWidth minus the width of "..."
     * and the dots are appended. If "..." measures 9 px and maxWidth is 60, the text is cut to 51
     * px. When maxWidth is no more than the dots' width plus 2, the text is cut with no dots, to
     * at least 1 px.
     */
    private static String fitButtonText(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (font.m_92895_(text) <= maxWidth) {
            return text;
        }
        int ellipsisWidth = font.m_92895_("...");
        if (maxWidth <= ellipsisWidth + 2) {
            return font.m_92834_(text, Math.max(1, maxWidth));
        }
        return font.m_92834_(text, maxWidth - ellipsisWidth) + "...";
    }
}
