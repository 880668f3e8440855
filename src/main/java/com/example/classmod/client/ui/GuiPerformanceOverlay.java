package com.example.classmod.client.ui;

import com.example.classmod.config.ClassConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Renders optional GUI performance statistics.
 *
 * <p>The overlay is drawn per screen; displayed metrics are the intervals
 * between successive overlay renders of that screen.
 *
 * <p>Enable or disable the overlay via the config setting
 * {@link ClassConfig#ENABLE_PERFORMANCE_OVERLAY}.
 *
 * <p>Runtime display can still be influenced by two JVM system properties:
 * <ul>
 * <li><code>classmod.gui.perfOverlay.enabled</code> (default: {@code true})</li>
 * <li><code>classmod.gui.perfOverlay.default</code> (default: {@code false})</li>
 * </ul>
 */
public final class GuiPerformanceOverlay {
    /**
     * Read once when the class loads. The overlay is hidden unless this property says otherwise.
     */
    private static volatile boolean visible = Boolean.parseBoolean(System.getProperty("classmod.gui.perfOverlay.default", "false"));

    private static final int SAMPLE_COUNT = 180;
    private static final long STATS_REFRESH_NS = 250_000_000L; // 4 Hz refresh of text and percentiles.
    /**
     * Weak keys let a screen's stats go away once the screen is unreachable. The synchronized
     * wrapper guards concurrent access to the map.
     */
    private static final Map<Screen, FrameStatsState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private GuiPerformanceOverlay() {
        // 工具类不需要实例化
    }

    /**
     * Renders the perf overlay if enabled and visible.
     * Internal arrays and display strings are reused between frames.
     *
     * @param screen owning screen
     * @param guiGraphics GUI graphics renderer
     * @param font Minecraft font renderer
     * @param screenWidth screen width (unused)
     * @param screenHeight screen height (unused)
     */
    public static void render(Screen screen, GuiGraphics guiGraphics, Font font, int screenWidth, int screenHeight) {
        render(screen, guiGraphics, font, screenWidth, screenHeight, false);
    }

    /**
     * Renders perf overlay ignoring the runtime visibility toggle.
     *
     * @param screen owning screen
     * @param guiGraphics GUI graphics renderer
     * @param font Minecraft font renderer
     * @param screenWidth screen width (unused)
     * @param screenHeight screen height (unused)
     */
    public static void renderForced(Screen screen, GuiGraphics guiGraphics, Font font, int screenWidth, int screenHeight) {
        render(screen, guiGraphics, font, screenWidth, screenHeight, true);
    }

    private static void render(Screen screen, GuiGraphics guiGraphics, Font font, int screenWidth, int screenHeight, boolean forceVisible) {
        // A disabled config or property suppresses even forced rendering.
        if (!isEnabled() || (!visible && !forceVisible) || screen == null || guiGraphics == null || font == null) {
            return;
        }
        FrameStatsState state = STATES.computeIfAbsent(screen, k -> new FrameStatsState());
        long now = System.nanoTime();
        // The sample is pushed before refresh so the newest interval is included in the stats.
        state.pushSample(now);
        state.refresh(now);

        String[] lines = state.lines;
        int pad = 4;
        int lineH = font.f_92710_ + 2;
        int maxW = 0;
        for (String line : lines) {
            maxW = Math.max(maxW, font.m_92895_(line));
        }
        int x = 6;
        int y = 6;
        int boxW = maxW + pad * 2;
        // The last line's 2px gap is dropped. For example, 4 lines with font 9 give 4*11 + 8 - 2 =
        // 50.
        int boxH = lines.length * lineH + pad * 2 - 2;
        int accent = GuiTheme.currentAccent();
        GuiTheme.drawMiniPanel(guiGraphics, x, y, boxW, boxH, accent);
        guiGraphics.m_280509_(x + 1, y + 1, x + boxW - 1, y + 8, GuiTheme.withAlpha(26, GuiTheme.lighten(accent, 0.24f)));
        int textY = y + pad;
        for (String line : lines) {
            // The shadow pass, offset by 1px, is drawn first so the main text sits on top.
            guiGraphics.m_280056_(font, line, x + pad + 1, textY + 1, GuiTheme.withAlpha(110, 1511951), false);
            guiGraphics.m_280056_(font, line, x + pad, textY, 15786188, false);
            textY += lineH;
        }
    }

    /**
     * Toggles visibility for the overlay at runtime.
     *
     * @return current visibility after toggling
     */
    public static boolean toggleVisible() {
        if (!isEnabled()) {
            // Toggling while disabled forces the overlay hidden, so re-enabling it does not show
            // it immediately.
            visible = false;
            return false;
        }
        visible = !visible;
        return visible;
    }

    /**
     * Whether the overlay is enabled by config and system property.
     *
     * @return {@code true} when perf overlay can be displayed
     */
    public static boolean isEnabled() {
        return ClassConfig.ENABLE_PERFORMANCE_OVERLAY.get()
                && Boolean.parseBoolean(System.getProperty("classmod.gui.perfOverlay.enabled", "true"));
    }

    private static final class FrameStatsState {
        private final double[] samplesMs = new double[SAMPLE_COUNT];
        private final double[] scratchSortedMs = new double[SAMPLE_COUNT];
        private long lastFrameNs = 0L;
        private long lastRefreshNs = 0L;
        private int nextIndex = 0;
        private int count = 0;
        private double lastMs = 0.0;
        private double avgMs = 0.0;
        private double p95Ms = 0.0;
        private double onePercentLowFps = 0.0;
        private int fps = 0;
        private String[] lines = {
            "GUI PERF",
            "MC FPS: 0",
            "GUI ms last/avg/p95: 0.00 / 0.00 / 0.00",
            "GUI 1% low: 0.0"
        };

        /**
         * 记录两次渲染之间的 GUI 帧间隔。
         *
         * @param nowNs 当前纳秒时间戳
         */
        private void pushSample(long nowNs) {
            // A zero timestamp means no previous render. The first render only records the time,
            // so intervals need two renders.
            if (lastFrameNs != 0L) {
                double ms = (nowNs - lastFrameNs) / 1_000_000.0;
                // Each interval is clamped to 0..1000 ms so one long pause cannot dominate the
                // average.
                ms = Math.max(0.0, Math.min(1_000.0, ms));
                lastMs = ms;
                samplesMs[nextIndex] = ms;
                // Ring buffer of 180 entries. count stops at 180 and older samples are
                // overwritten.
                nextIndex = (nextIndex + 1) % SAMPLE_COUNT;
                if (count < SAMPLE_COUNT) {
                    count++;
                }
            }
            lastFrameNs = nowNs;
        }

        /**
         * 每 STATS_REFRESH_NS 更新一次显示字符串/百分位，避免渲染热路径分配。
         *
         * @param nowNs 当前纳秒时间戳
         */
        private void refresh(long nowNs) {
            // Recomputes at most every 250 ms. Skipping when count is 0 avoids dividing by zero
            // below.
            if (nowNs - lastRefreshNs < STATS_REFRESH_NS || count == 0) {
                return;
            }
            lastRefreshNs = nowNs;

            // Copies the first count slots. Once the buffer is full, that is the whole ring, and
            // slot order does not matter because the copy is sorted.
            for (int i = 0; i < count; i++) {
                scratchSortedMs[i] = samplesMs[i];
            }
            Arrays.sort(scratchSortedMs, 0, count);

            double sum = 0.0;
            for (int i = 0; i < count; i++) {
                double v = scratchSortedMs[i];
                sum += v;
            }
            avgMs = sum / count;
            // Nearest-rank index. With 180 samples, p95 is index floor(179*0.95)=170 and p99 is
            // index 177.
            p95Ms = scratchSortedMs[Math.min(count - 1, (int) Math.floor((count - 1) * 0.95))];

            double p99Ms = scratchSortedMs[Math.min(count - 1, (int) Math.floor((count - 1) * 0.99))];
            // The 99th-percentile frame time is turned into FPS. For example, 25 ms gives 40.0.
            // Near-zero times show 0.
            onePercentLowFps = p99Ms > 0.0001 ? (1000.0 / p99Ms) : 0.0;
            fps = Minecraft.m_91087_().m_260875_();

            // A new array is built only here, so render allocates strings at most four times a
            // second.
            lines = new String[] {
                "GUI PERF",
                "MC FPS: " + fps,
                String.format(Locale.ROOT, "GUI ms last/avg/p95: %.2f / %.2f / %.2f", lastMs, avgMs, p95Ms),
                String.format(Locale.ROOT, "GUI 1%% low: %.1f", onePercentLowFps)
            };
        }
    }
}
