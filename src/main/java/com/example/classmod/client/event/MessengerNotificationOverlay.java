/*
 * Keeps a short queue of on-screen notices for private messages and admin requests, and draws them
 * as a HUD overlay. Both push methods append a Notice to the shared NOTICES list under its lock
 * and keep only the newest three. On each overlay render event, expired notices are purged and the
 * rest are copied under the same lock. The copies are then drawn as a stack on the left, where
 * each one slides and fades in after creation and fades out just before it expires. Nothing is
 * drawn while mc.f_91074_ is null or while the messenger or either admin request screen is open,
 * but notices keep expiring on schedule.
 */
package com.example.classmod.client.event;

import com.example.classmod.client.render.AnimationHelper;
import com.example.classmod.client.screen.AdminPasswordResetRequestsScreen;
import com.example.classmod.client.screen.AdminRequestsScreen;
import com.example.classmod.client.screen.MessengerScreen;
import com.example.classmod.client.ui.GuiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "classmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MessengerNotificationOverlay {
    /**
     * Lifetimes are in wall-clock milliseconds: a notice lives 5000 ms, eases in over the first
     * 260 ms and eases out over the last 240 ms.
     */
    private static final long SHOW_MS = 5000L;
    private static final long ENTER_MS = 260L;
    private static final long EXIT_MS = 240L;
    private static final int MAX_NOTIFICATIONS = 3;
    private static final int MAX_BODY_LINES = 4;

    /**
     * Oldest first, since new notices are appended at the end; every access in this class locks on
     * the list itself.
     */
    private static final List<Notice> NOTICES = new ArrayList<>();

    private MessengerNotificationOverlay() {}

    public static void pushIncoming(String senderName, String messageText) {
        String sender = senderName == null || senderName.isBlank() ? "Unknown" : senderName;
        // Line breaks are turned into spaces so the body wraps as a single paragraph; an empty
        // message is still shown, with just the title.
        String text = messageText == null ? "" : messageText.replace('\n', ' ').replace('\r', ' ');
        long now = System.currentTimeMillis();

        synchronized (NOTICES) {
            NOTICES.add(new Notice("PM // " + sender, text, now, now + SHOW_MS));
            // Index 0 is always the oldest notice, so when the cap is exceeded the earliest
            // notices are the ones dropped.
            while (NOTICES.size() > MAX_NOTIFICATIONS) {
                NOTICES.remove(0);
            }
        }
    }

    public static void pushAdminRequestNotice(String bodyText) {
        String body = bodyText == null ? "" : bodyText.replace('\n', ' ').replace('\r', ' ');
        // Unlike private messages, admin notices with a null or blank body are dropped outright.
        if (body.isBlank()) {
            return;
        }

        long now = System.currentTimeMillis();
        synchronized (NOTICES) {
            NOTICES.add(new Notice(Component.m_237115_("classmod.notice.admin_title").getString(), body, now, now + SHOW_MS));
            while (NOTICES.size() > MAX_NOTIFICATIONS) {
                NOTICES.remove(0);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ instanceof MessengerScreen
                || mc.f_91080_ instanceof AdminRequestsScreen
                || mc.f_91080_ instanceof AdminPasswordResetRequestsScreen) {
            return;
        }

        long now = System.currentTimeMillis();
        List<Notice> snapshot;
        synchronized (NOTICES) {
            // Expired notices are removed here, the only place they are purged, so the list only
            // shrinks while the overlay is actually rendering.
            NOTICES.removeIf(n -> n.expiresAtMs <= now);
            if (NOTICES.isEmpty()) {
                return;
            }
            // The copy lets drawing run outside the lock while pushes can still add to the live
            // list.
            snapshot = new ArrayList<>(NOTICES);
        }

        GuiGraphics g = event.getGuiGraphics();
        int xBase = 8;
        // The stack starts a quarter of the way down the screen, at least 26 px from the top; the
        // width is clamped to 80..420 px and 16 px narrower than the screen.
        int y = Math.max(26, mc.m_91268_().m_85446_() / 4);
        int maxW = Math.max(80, Math.min(420, mc.m_91268_().m_85445_() - 16));

        for (Notice notice : snapshot) {
            int accent = GuiTheme.currentAccent();
            float showT = Math.max(0f, Math.min(1f, (notice.expiresAtMs - now) / (float) SHOW_MS));
            // enter rises from 0 to 1 over the first 260 ms and exit falls from 1 to 0 over the
            // last 240 ms; visibility eases the smaller of the two. For example, 130 ms after
            // creation enter is 0.5 and exit is 1.
            float enter = Math.max(0f, Math.min(1f, (now - notice.createdAtMs) / (float) ENTER_MS));
            float exit = Math.max(0f, Math.min(1f, (notice.expiresAtMs - now) / (float) EXIT_MS));
            float visibility = AnimationHelper.glowEase(Math.min(enter, exit));
            int alpha = 90 + (int) (120f * Math.min(1f, showT * 2f));

            String title = notice.title;
            List<FormattedCharSequence> wrapped = notice.wrapped(mc, maxW - 12);
            int bodyLines = Math.max(1, Math.min(MAX_BODY_LINES, wrapped.size()));
            // The height allows 9 px for the title and for each body line, plus 12 px of padding;
            // two body lines give 9*3+12 = 39 px.
            int h = 9 * (1 + bodyLines) + 12;
            // At zero visibility the notice sits 26 px to the left of its resting x of 8, so it
            // slides in from x = -18.
            int x = xBase - (int) ((1f - visibility) * 26f);

            int textPrimary = GuiTheme.withAlpha((int) (255f * visibility), 0x00F0E0CC);
            int textMuted = GuiTheme.withAlpha((int) (230f * visibility), 0x00CBA579);

            GuiTheme.drawPanel(g, x, y, maxW, h, accent);
            GuiTheme.drawOuterGlow(g, x, y, maxW, h, GuiTheme.glowRgb(accent), GuiTheme.GlowLevel.SOFT, 0.65f * visibility);
            g.m_280509_(x + 1, y + 1, x + 4, y + h - 1, GuiTheme.withAlpha((int) (160f * visibility), GuiTheme.highlightFrom(accent)));
            g.m_280509_(x + 5, y + 1, x + maxW - 1, y + 8, GuiTheme.withAlpha((int) (28f * visibility), GuiTheme.lighten(accent, 0.20f)));
            g.m_280056_(mc.f_91062_, title, x + 6, y + 4, textPrimary, false);

            int textY = y + 4 + 9 + 2;
            // Body text is capped at MAX_BODY_LINES, and any wrapped lines past four are not
            // drawn.
            for (int i = 0; i < bodyLines && i < wrapped.size(); i++) {
                g.m_280649_(mc.f_91062_, wrapped.get(i), x + 6, textY, textMuted, false);
                textY += 9;
            }
            // Each following notice is placed 6 px below the previous one.
            y += h + 6;
        }
    }

    private static final class Notice {
        private final String title;
        private final String message;
        private final long createdAtMs;
        private final long expiresAtMs;
        private int cachedWidth = -1;
        private List<FormattedCharSequence> cachedLines = List.of();

        private Notice(String title, String message, long createdAtMs, long expiresAtMs) {
            this.title = title;
            this.message = message;
            this.createdAtMs = createdAtMs;
            this.expiresAtMs = expiresAtMs;
        }

        /**
         * Wrapping is cached per width and recomputed only when the width changes; widths below 20
         * are raised to 20.
         */
        private List<FormattedCharSequence> wrapped(Minecraft minecraft, int width) {
            int safeWidth = Math.max(20, width);
            if (cachedWidth != safeWidth) {
                cachedWidth = safeWidth;
                cachedLines = List.copyOf(minecraft.f_91062_.m_92923_(Component.m_237113_(message), safeWidth));
            }
            return cachedLines;
        }
    }
}
