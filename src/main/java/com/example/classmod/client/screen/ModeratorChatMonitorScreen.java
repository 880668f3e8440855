package com.example.classmod.client.screen;

import com.example.classmod.client.ClientMessengerData;
import com.example.classmod.client.ScreenshotTransferUtil;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.client.ui.LocalImageCache;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.RequestPrivateChatMonitorPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Moderator view of the private messages players exchange. On open it asks the server for the
 * recent messages; the reply and the live copies that follow land in ClientMessengerData, and the
 * list is rebuilt whenever those lines change. Clicking a "[Screenshot] file" line shows that
 * saved screenshot from the inbox beside the list.
 */
public class ModeratorChatMonitorScreen extends Screen {
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd.MM HH:mm", Locale.ROOT);

    private List<ClientMessengerData.MonitorLine> lines = List.of();
    private int scroll = 0;
    private int maxScroll = 0;
    private float screenTime = 0f;
    private boolean requestSent = false;

    /**
     * The screenshot shown beside the list: its file name, and its texture and size once loaded
     * (null when the file could not be read).
     */
    private String previewFile = null;
    private ResourceLocation previewTexture = null;
    private LocalImageCache.TextureSize previewSize = null;

    private int pad = 10;
    private int contentTop = 0;
    private int contentBottom = 0;
    private int listX = 0;
    private int listWidth = 0;
    private int previewX = 0;
    private int previewWidth = 0;
    private int rowHeight = 30;

    public ModeratorChatMonitorScreen() {
        super(Component.m_237115_("classmod.moderator.chat_monitor").m_130938_(style -> style.m_131136_(false)));
    }

    @Override
    protected void m_7856_() {
        screenTime = 0f;
        applyLayout();
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int doneW = GuiLayout.clamp(90, 140, f_96543_ / 6);
        m_142416_(new AnimatedButton((f_96543_ - doneW) / 2, GuiLayout.footerY(f_96544_, pad, controlH),
                doneW, controlH, Component.m_237115_("gui.done").m_130938_(style -> style.m_131136_(false)),
                b -> m_7379_(), GuiTheme.currentAccent()));
        // Asked once per opening; later inits (resize) keep what already arrived.
        if (!requestSent) {
            requestSent = true;
            ModNetwork.sendToServer(new RequestPrivateChatMonitorPacket());
        }
        rebuildLines();
    }

    /**
     * The list takes the full width, or the left part while a screenshot is shown on the right.
     */
    private void applyLayout() {
        pad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int gap = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        rowHeight = GuiLayout.clamp(30, 40, controlH + 12);
        contentTop = GuiLayout.subtitleY(f_96541_, f_96544_) + 6;
        contentBottom = Math.max(contentTop + rowHeight, GuiLayout.footerY(f_96544_, pad, controlH) - gap - 4);
        listX = pad;
        int available = f_96543_ - pad * 2;
        if (previewFile == null) {
            listWidth = available;
            previewX = f_96543_ - pad;
            previewWidth = 0;
        } else {
            listWidth = Math.max(90, (available - gap) * 11 / 20);
            previewX = listX + listWidth + gap;
            previewWidth = Math.max(40, f_96543_ - pad - previewX);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTime += 0.05f;
        // The monitor store has no revision counter, so the lines themselves are compared.
        if (!ClientMessengerData.getMonitorLines().equals(lines)) rebuildLines();
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AnimatedButton b) b.tick(0.05f);
        }
    }

    /**
     * Takes the current monitor lines. A view that was at the end stays at the end, so new lines
     * come into sight as they arrive.
     */
    private void rebuildLines() {
        boolean atEnd = scroll >= maxScroll;
        lines = ClientMessengerData.getMonitorLines();
        applyLayout();
        int viewport = Math.max(rowHeight, contentBottom - contentTop);
        maxScroll = Math.max(0, lines.size() * rowHeight - viewport);
        scroll = atEnd ? maxScroll : GuiLayout.clamp(0, maxScroll, scroll);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(g, f_96543_, f_96544_,
                Math.min(1f, screenTime * 2f), screenTime, accent, mouseX, mouseY);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, GuiLayout.titleY(f_96541_, f_96544_), 0xF0E0CC);

        GuiTheme.drawPanel(g, listX - 4, contentTop - 4, listWidth + 8, contentBottom - contentTop + 8, accent);
        renderLines(g, mouseX, mouseY, accent);
        if (previewFile != null) renderPreview(g, accent);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, g, f_96547_, f_96543_, f_96544_);
    }

    private void renderLines(GuiGraphics g, int mouseX, int mouseY, int accent) {
        if (lines.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("classmod.moderator.chat_monitor.empty"),
                    listX + listWidth / 2, (contentTop + contentBottom) / 2, 0x9E8060);
            return;
        }
        int rowWidth = listWidth - (maxScroll > 0 ? 7 : 0);
        g.m_280588_(listX, contentTop, listX + listWidth, contentBottom);
        for (int i = 0; i < lines.size(); i++) {
            int y = contentTop + i * rowHeight - scroll;
            if (y + rowHeight < contentTop) continue;
            if (y > contentBottom) break;
            ClientMessengerData.MonitorLine line = lines.get(i);
            String file = MessengerScreen.screenshotFileFromMessage(line.message());
            int color = file != null ? 0x73B7FF : accent;
            GuiTheme.drawMiniPanel(g, listX, y, rowWidth, rowHeight - 3, color);
            // Screenshot lines are clickable, so they light up under the mouse or while shown.
            boolean hovered = file != null && mouseX >= listX && mouseX < listX + rowWidth
                    && mouseY >= y && mouseY < y + rowHeight - 3;
            boolean selected = file != null && file.equals(previewFile);
            if (hovered || selected) {
                g.m_280509_(listX + 1, y + 1, listX + rowWidth - 1, y + rowHeight - 4,
                        GuiTheme.selectionFill(color, selected, hovered));
            }
            int textLeft = listX + 10;
            int textWidth = rowWidth - 18;
            String time = TIME_FORMAT.format(new Date(line.timestamp()));
            int timeWidth = f_96547_.m_92895_(time);
            g.m_280056_(f_96547_, time, textLeft, y + 5, 0x757E91, false);
            g.m_280056_(f_96547_, f_96547_.m_92834_(line.senderName() + " \u2192 " + line.recipientName(),
                    Math.max(16, textWidth - timeWidth - 8)), textLeft + timeWidth + 8, y + 5, 0xEDFAFF, false);
            String body = file != null
                    ? "[" + Component.m_237115_("classmod.chat.screenshot_inline").getString() + "] " + file
                    : line.message();
            g.m_280056_(f_96547_, f_96547_.m_92834_(body, textWidth), textLeft, y + 17,
                    file != null ? 0x73B7FF : 0xB2C5EF, false);
        }
        g.m_280618_();
        GuiTheme.drawScrollbar(g, listX + listWidth - 5, contentTop,
                contentBottom - contentTop, scroll, maxScroll, accent);
    }

    /**
     * Draws the shown screenshot scaled to fit its panel, keeping its aspect ratio, or a not-found
     * note when the file could not be loaded.
     */
    private void renderPreview(GuiGraphics g, int accent) {
        int panelH = contentBottom - contentTop;
        GuiTheme.drawPanel(g, previewX - 4, contentTop - 4, previewWidth + 8, panelH + 8, accent);
        g.m_280614_(f_96547_, Component.m_237115_("classmod.chat.screenshot_preview"), previewX + 2, contentTop, 0xCBA579, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(previewFile, previewWidth - 4), previewX + 2, contentTop + 11, 0x757E91, false);
        int imgX = previewX;
        int imgY = contentTop + 24;
        int imgW = previewWidth;
        int imgH = Math.max(1, contentBottom - imgY);
        if (previewTexture == null) {
            g.m_280653_(f_96547_, Component.m_237115_("classmod.chat.screenshot_not_found"),
                    imgX + imgW / 2, imgY + imgH / 2, 0x9E8060);
            return;
        }
        int srcW = previewSize == null ? 16 : Math.max(1, previewSize.width());
        int srcH = previewSize == null ? 9 : Math.max(1, previewSize.height());
        float scale = Math.min((float) imgW / srcW, (float) imgH / srcH);
        int drawW = Math.max(1, Math.round(srcW * scale));
        int drawH = Math.max(1, Math.round(srcH * scale));
        g.m_280411_(previewTexture, imgX + (imgW - drawW) / 2, imgY + (imgH - drawH) / 2, drawW, drawH,
                0, 0, srcW, srcH, srcW, srcH);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= listX && mouseX <= listX + listWidth && mouseY >= contentTop && mouseY <= contentBottom) {
            scroll = GuiLayout.clamp(0, maxScroll, scroll - (int) (delta * rowHeight));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (mouseX >= listX && mouseX < listX + listWidth && mouseY >= contentTop && mouseY < contentBottom) {
            int index = ((int) mouseY - contentTop + scroll) / rowHeight;
            if (index >= 0 && index < lines.size()) {
                String file = MessengerScreen.screenshotFileFromMessage(lines.get(index).message());
                if (file != null) {
                    // Clicking the shown screenshot again hides it.
                    showScreenshot(file.equals(previewFile) ? null : file);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Loads the named file from the screenshot inbox into a texture, or clears the preview for
     * null. The name comes from chat text, so it must resolve to a file inside the inbox.
     */
    private void showScreenshot(String fileName) {
        previewFile = fileName;
        previewTexture = null;
        previewSize = null;
        if (fileName != null && f_96541_ != null) {
            Path inbox = ScreenshotTransferUtil.getInboxDir().toAbsolutePath().normalize();
            Path file = inbox.resolve(fileName).normalize();
            if (file.startsWith(inbox) && Files.isRegularFile(file)) {
                // An absolute path is taken as is by the cache, whatever the base folder.
                previewTexture = LocalImageCache.resolve(f_96541_, "", file.toString());
                previewSize = previewTexture == null ? null : LocalImageCache.getSize(previewTexture);
            }
        }
        rebuildLines();
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
