package com.example.classmod.client.ui;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * 集中管理 Minecraft GUI 的间距和控件高度，使不同缩放、
 * 不同分辨率、不同界面比例下使用同一套基础尺寸。
 */
public final class GuiLayout {

    /**
     * 工具类不需要实例化。
     */
    private GuiLayout() {
        // 工具类不需要实例化
    }

    /**
     * 标题、搜索框与正文文字使用的近似行高；用于缩放间距和控件高度。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @return 字体行高近似值
     */
    private static int fontLine(@Nullable Minecraft mc) {
        // Falls back to 9 when there is no client or font, and never goes below 8.
        return (mc != null && mc.f_91062_ != null) ? Math.max(8, mc.f_91062_.f_92710_) : 9;
    }

    /**
     * 原版 GUI 大致按 framebuffer / logical window 选择整数 scale。
     * 例如 3840 宽、GUI scale factor=4 时，原版 GUI 宽度约为 960。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @return GUI 缩放因子
     */
    public static int minecraftGuiFactor(@Nullable Minecraft mc) {
        // With no client or window, assumes a factor of 2.
        if (mc == null || mc.m_91268_() == null) return 2;
        int logicalW = Math.max(1, mc.m_91268_().m_85445_());
        int physicalW = Math.max(1, mc.m_91268_().m_85443_());
        // Rounds the ratio up and clamps it to 1..4. For example, 3840 / 960 gives 4 and 1920 /
        // 640 gives 3.
        return clamp(1, 4, (physicalW + logicalW - 1) / logicalW);
    }

    /**
     * 外边距按短边计算，兼容横屏和竖屏；边距随字体大小和原版 GUI 缩放因子调整，
     * 同时保留最小值和最大值。
     *
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @return 外边距
     */
    public static int outerPad(int width, int height) {
        return outerPad(Minecraft.m_91087_(), width, height);
    }

    /**
     * 计算给定客户端上下文下的页面外边距。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @return 外边距
     */
    public static int outerPad(@Nullable Minecraft mc, int width, int height) {
        // Uses the short side, so landscape and portrait windows get the same padding.
        int s = Math.max(1, Math.min(width, height));
        float lf = clamp(0.85f, 1.38f, fontLine(mc) / 9.0f);
        float cramped = minecraftGuiFactor(mc) >= 4 ? 0.93f : 1.0f;
        // Example: s=480, font 9, factor 2 gives lf=1 and target round(11.43)=11. minPx is
        // round(7.2)=7 and maxPx is clamp(8, 80, 36)=36, so the result is 11.
        int target = Math.round(s / 42.0f * lf * cramped);
        int minPx = clamp(3, 14, Math.round(s * 0.015f));
        // The lower bound wins when s/4 is smaller, so maxPx is always at least max(minPx+1, 8).
        int maxPx = clamp(Math.max(minPx + 1, 8), Math.min(s / 4, 80), Math.round(s * 0.075f));
        return clamp(minPx, maxPx, target);
    }

    /**
     * 内容间距用于标题、内容块、底部按钮之间的统一节奏。
     *
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @return 内容间距
     */
    public static int contentGap(int width, int height) {
        return contentGap(Minecraft.m_91087_(), width, height);
    }

    /**
     * 计算给定客户端上下文下的内容间距。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @return 内容间距
     */
    public static int contentGap(@Nullable Minecraft mc, int width, int height) {
        int s = Math.max(1, Math.min(width, height));
        float lf = clamp(0.87f, 1.38f, fontLine(mc) / 9.0f);
        float cramped = minecraftGuiFactor(mc) >= 4 ? 0.93f : 1.0f;
        // Example: s=480, font 9 gives target round(5.33)=5 within 3..10, so the result is 5.
        int target = Math.round(s / 90.0f * lf * cramped);
        int minPx = clamp(3, 12, Math.round(3.0f * lf));
        int maxPx = Math.max(minPx + 1, Math.round(10.0f * lf));
        return clamp(minPx, maxPx, target);
    }

    /**
     * 输入框和普通按钮使用同一高度基准。
     *
     * @param height 屏幕高度
     * @return 控件高度
     */
    public static int controlHeight(int height) {
        return controlHeight(Minecraft.m_91087_(), height);
    }

    /**
     * 计算给定客户端上下文下的控件高度。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @param height 屏幕高度
     * @return 控件高度
     */
    public static int controlHeight(@Nullable Minecraft mc, int height) {
        int lh = fontLine(mc);
        int proportional = height / 18;
        // Example: height 480, line 9 gives proportional 26 and a baseline clamped to 16..25, i.e.
        // 25. minH is 15 and maxH is min(43, 24)=24, so the result is 24.
        int baseline = clamp(16, Math.min(28, lh + 16), proportional);
        int minH = Math.max(15, lh + 5);
        int maxH = Math.min(height / 11, Math.min(32, lh + lh + 6));
        // The max keeps the range non-empty on short screens. For example, height 110 gives maxH
        // 10, which is below minH 15.
        return clamp(minH, Math.max(minH + 1, maxH), baseline);
    }

    /**
     * 标题位置使用相对高度并限制范围。
     *
     * @param height 屏幕高度
     * @return 标题 Y 位置
     */
    public static int titleY(int height) {
        return titleY(Minecraft.m_91087_(), height);
    }

    /**
     * 计算给定客户端上下文下的标题 Y 位置。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @param height 屏幕高度
     * @return 标题 Y 位置
     */
    public static int titleY(@Nullable Minecraft mc, int height) {
        // Only fonts taller than 9 add offset. For example, a line of 21 adds 5.
        int extra = Math.max(0, (fontLine(mc) - 9) * 5 / 12);
        // Example: height 480, font 9 gives 17, and subtitleY is then 17 + 9 + 7 = 33.
        return clamp(10 + extra, 22 + extra, height / 28 + extra);
    }

    /**
     * 副标题位置紧跟标题，并随字体大小留出空间。
     *
     * @param height 屏幕高度
     * @return 副标题 Y 位置
     */
    public static int subtitleY(int height) {
        return subtitleY(Minecraft.m_91087_(), height);
    }

    /**
     * 计算给定客户端上下文下的副标题 Y 位置。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @param height 屏幕高度
     * @return 副标题 Y 位置
     */
    public static int subtitleY(@Nullable Minecraft mc, int height) {
        return titleY(mc, height) + fontLine(mc) + 7;
    }

    /**
     * 底部按钮的 Y 位置：贴近屏幕底部，留出外边距。
     *
     * @param height 屏幕高度
     * @param outerPad 外边距
     * @param controlHeight 控件高度
     * @return 底部控件 Y 位置
     */
    public static int footerY(int height, int outerPad, int controlHeight) {
        return height - outerPad - controlHeight;
    }

    /**
     * 搜索框固定放在标题下方。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @param height 当前 GUI 缩放后的屏幕高度
     * @return 搜索框 Y 位置
     */
    public static int searchFieldY(@Nullable Minecraft mc, int height) {
        return titleY(mc, height) + fontLine(mc) + 6;
    }

    /**
     * 内容区主内容从搜索框后的统一基线开始。
     *
     * @param mc Minecraft 客户端实例，可为空
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @return 内容区顶部 Y 位置
     */
    public static int contentTopBelowSearch(@Nullable Minecraft mc, int width, int height) {
        return searchFieldY(mc, height) + controlHeight(mc, height) + contentGap(mc, width, height);
    }

    /**
     * 内容面板使用上限宽度，窗口缩小时自动收缩。
     *
     * @param screenWidth 屏幕宽度
     * @param outerPad 外边距
     * @param preferredWidth 首选宽度
     * @return 面板宽度
     */
    public static int panelWidth(int screenWidth, int outerPad, int preferredWidth) {
        int available = Math.max(1, screenWidth - Math.max(0, outerPad) * 2);
        return Math.min(Math.max(1, preferredWidth), available);
    }

    /**
     * 双列布局统一从总宽度和 gap 计算，使控件宽度跟随窗口变化而不是写死。
     *
     * @param totalWidth 总宽度
     * @param gap 列间距
     * @return 单列宽度
     */
    public static int columnWidth(int totalWidth, int gap) {
        // Example: total 200 with gap 6 gives 97 per column. The result is never below 1.
        return Math.max(1, (Math.max(1, totalWidth) - Math.max(0, gap)) / 2);
    }

    /**
     * 整数值钳制。
     *
     * @param min 最小值
     * @param max 最大值
     * @param value 待处理数值
     * @return 钳制结果
     */
    public static int clamp(int min, int max, int value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Float clamp: {@code clamp(lo, hi, x)}。
     *
     * @param min 最小值
     * @param max 最大值
     * @param value 待处理数值
     * @return 钳制结果
     */
    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }
}
