/*
 * Lists screenshot files, narrows them by a case-insensitive file-name search and hands the chosen
 * path to the onPicked callback. m_7856_ builds the widgets, reloads allFiles from
 * ScreenshotTransferUtil and derives filteredFiles through applyFilter. m_88315_ recomputes
 * listTop, listBottom and maxScroll on every frame. m_6375_ reuses the stored listTop and
 * listBottom, and both it and rendering map a point to a row through hoveredIndex plus scroll, so
 * the highlighted row is the one a click picks. A successful pick runs onPicked and then m_7379_,
 * which runs onClosed before passing parent to f_96541_.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ScreenshotTransferUtil;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiTheme;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScreenshotPickerScreen extends Screen {
    private final Screen parent;
    private final Consumer<Path> onPicked;
    private final Runnable onClosed;
    /**
     * Unfiltered result of the last listScreenshots call; filteredFiles holds the entries whose
     * file name contains the search text, in the same order.
     */
    private final List<Path> allFiles = new ArrayList<>();
    private final List<Path> filteredFiles = new ArrayList<>();

    private EditBox searchField;
    /**
     * Index of the first filteredFiles entry drawn; m_88315_ and m_6050_ keep it between 0 and
     * maxScroll.
     */
    private int scroll = 0;
    /**
     * Set only while rendering, as the filtered count minus the visible rows, so it stays 0 until
     * the first frame is drawn.
     */
    private int maxScroll = 0;
    /**
     * Defaults until m_88315_ overwrites them; m_6375_ reads the last drawn values so clicks line
     * up with the rows on screen.
     */
    private int listTop = 64;
    private int listBottom = 200;
    private float screenTime = 0f;

    public ScreenshotPickerScreen(final Screen parent, final Consumer<Path> onPicked, final Runnable onClosed) {
        super(Component.m_237115_("classmod.chat.screenshot_picker.title").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
        // Null callbacks become no-ops, so pick and m_7379_ can call them without checks.
        this.onPicked = onPicked == null ? p -> {} : onPicked;
        this.onClosed = onClosed == null ? () -> {} : onClosed;
    }

    @Override
    protected void m_7856_() {
        this.screenTime = 0f;
        this.m_169413_();

        final int pad = GuiLayout.outerPad(this.f_96543_, this.f_96544_);
        final int gap = GuiLayout.contentGap(this.f_96543_, this.f_96544_);
        final int controlH = GuiLayout.controlHeight(this.f_96544_);
        // The field spans the width less both pads, capped at 360, and is centred; e.g. width 480
        // with pad 20 gives min(440, 360) = 360 at x 60.
        final int fieldW = Math.min(this.f_96543_ - (pad * 2), 360);
        this.searchField = new EditBox(this.f_96547_, (this.f_96543_ - fieldW) / 2, GuiLayout.titleY(this.f_96544_) + 18, fieldW, controlH, Component.m_237119_());
        this.searchField.m_257771_(Component.m_237115_("classmod.chat.screenshot_picker.search"));
        // Every text change re-runs applyFilter with the new text, which also resets scroll to 0.
        this.searchField.m_94151_(this::applyFilter);
        GuiTheme.styleEditBox(this.searchField);
        this.m_142416_(this.searchField);
        this.m_7522_(this.searchField);

        final int footerY = GuiLayout.footerY(this.f_96544_, pad, controlH);
        // Three equal footer buttons share the width left after two pads and two gaps, passed
        // through GuiLayout.clamp with 78 and 110; e.g. width 400, pad 20, gap 6 gives (400 - 40 -
        // 12) / 3 = 116 before clamping.
        final int bw = GuiLayout.clamp(78, 110, (this.f_96543_ - (pad * 2) - (gap * 2)) / 3);
        final int total = (bw * 3) + (gap * 2);
        // total is three widths plus two gaps, so sx centres the whole row.
        final int sx = (this.f_96543_ - total) / 2;
        this.m_142416_(new AnimatedButton(sx, footerY, bw, controlH, Component.m_237115_("classmod.side.admin.open_images"), btn -> this.openFolder(), 0xB86F3A));
        // Sends the row at the top of the visible list, not a highlighted one, through
        // pickFirstVisible.
        this.m_142416_(new AnimatedButton(sx + bw + gap, footerY, bw, controlH, Component.m_237115_("classmod.chat.send_screenshot"), btn -> this.pickFirstVisible(), 0xB86F3A));
        this.m_142416_(new AnimatedButton(sx + ((bw + gap) * 2), footerY, bw, controlH, Component.m_237115_("gui.done"), btn -> this.m_7379_(), 0xB86F3A));

        // Reloaded on each m_7856_ call; the new search field starts blank, so filtering with an
        // empty string shows every file.
        this.allFiles.clear();
        this.allFiles.addAll(ScreenshotTransferUtil.listScreenshots());
        this.applyFilter("");
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Advances 0.05 per tick; m_88315_ passes min(1, screenTime * 2) to the background
        // renderer, which reaches 1 after 10 ticks (10 × 0.05 × 2).
        this.screenTime += 0.05f;
        for (final GuiEventListener child : this.m_6702_()) {
            if (child instanceof final AnimatedButton b) {
                b.tick(0.05f);
            }
        }
    }

    @Override
    public void m_88315_(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        final int accent = GuiTheme.currentAccent();
        final int pad = GuiLayout.outerPad(this.f_96543_, this.f_96544_);
        final int controlH = GuiLayout.controlHeight(this.f_96544_);
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, Math.min(1f, this.screenTime * 2f), this.screenTime, accent, mouseX, mouseY);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96544_), 0xF0E0CC);
        GuiTheme.drawInput(guiGraphics, this.searchField, accent);
        guiGraphics.m_280137_(this.f_96547_, ".minecraft/screenshots", this.f_96543_ / 2, GuiLayout.subtitleY(this.f_96544_) + 10, 0x9E8060);

        // Row bounds come from the current size each frame and are stored for m_6375_.
        this.listTop = GuiLayout.subtitleY(this.f_96544_) + 22;
        this.listBottom = GuiLayout.footerY(this.f_96544_, pad, controlH) - 8;
        final int panelX = pad;
        final int panelW = this.f_96543_ - pad * 2;
        // The panel has a floor of 50 in height even when listBottom - listTop is smaller.
        final int panelH = Math.max(50, this.listBottom - this.listTop);
        GuiTheme.drawPanel(guiGraphics, pad, this.listTop, panelW, panelH, accent);

        final int rowH = 18;
        // Rows are 18 px inside a 4 px inset; e.g. panelH 130 gives (130 - 8) / 18 = 6 rows, and
        // at least one row is always allowed.
        final int visibleRows = Math.max(1, (panelH - 8) / rowH);
        // With 20 matches and 6 rows maxScroll is 14; scroll is then clamped in case the window
        // was resized and fewer rows are needed.
        this.maxScroll = Math.max(0, this.filteredFiles.size() - visibleRows);
        this.scroll = Math.max(0, Math.min(this.scroll, this.maxScroll));
        // Uses the same geometry as m_6375_, so the highlighted row matches what a click would
        // pick.
        final int hovered = this.hoveredIndex(mouseX, mouseY, pad + 4, this.listTop + 4, panelW - 8, rowH, visibleRows);

        if (this.filteredFiles.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.chat.screenshot_picker.empty"), this.f_96543_ / 2, this.listTop + (panelH / 2) - 4, 0xCBA579);
        } else {
            final int y0 = this.listTop + 4;
            for (int i = 0; i < visibleRows; i++) {
                final int idx = i + this.scroll;
                // Stops early when fewer files remain than rows, e.g. 3 matches in 6 rows.
                if (idx >= this.filteredFiles.size()) {
                    break;
                }
                final Path p = this.filteredFiles.get(idx);
                final int y = y0 + i * rowH;
                final boolean hover = idx == hovered;
                guiGraphics.m_280509_(panelX + 4, y, panelX + panelW - 4, y + rowH - 1, hover ? GuiTheme.withAlpha(0x78, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(0x5A, 0x211915));
                // Falls back to the whole path when it has no file-name element, such as a root.
                final String name = p.getFileName() == null ? p.toString() : p.getFileName().toString();
                guiGraphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(name, panelW - 20), panelX + 8, y + 5, 0xF0E0CC, false);
            }
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
        // The search field gets first chance at a click and takes focus, so clicks on it never
        // reach the list.
        if (this.searchField != null && this.searchField.m_6375_(mouseX, mouseY, button)) {
            this.m_7522_(this.searchField);
            return true;
        }
        final int pad = GuiLayout.outerPad(this.f_96543_, this.f_96544_);
        final int panelW = this.f_96543_ - pad * 2;
        final int panelH = Math.max(50, this.listBottom - this.listTop);
        final int rowH = 18;
        final int visibleRows = Math.max(1, (panelH - 8) / rowH);
        final int idx = this.hoveredIndex(mouseX, mouseY, pad + 4, this.listTop + 4, panelW - 8, rowH, visibleRows);
        // A click on a listed row picks it at once; any other click goes to the remaining widgets.
        if (idx >= 0 && idx < this.filteredFiles.size()) {
            this.pick(this.filteredFiles.get(idx));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(final double mouseX, final double mouseY, final double delta) {
        // Each unit of delta moves two rows, and the result is clamped to 0..maxScroll before
        // truncating; e.g. scroll 5 with delta 1 gives 3, and with delta -0.5 gives 6.
        this.scroll = (int) Math.max(0, Math.min(this.maxScroll, this.scroll - (delta * 2.0)));
        return true;
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
        // 256 is the Escape key
        if (keyCode == 256) {
            // Checked before the search field, so this key closes the screen even while typing.
            this.m_7379_();
            return true;
        }
        if (this.searchField != null && this.searchField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(final char codePoint, final int modifiers) {
        if (this.searchField != null && this.searchField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_7379_() {
        // Also runs after a pick, because pick calls this method, so onClosed runs once for each
        // close.
        this.onClosed.run();
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    private void applyFilter(final String query) {
        this.filteredFiles.clear();
        // Both the query and the names are trimmed or lower-cased with Locale.ROOT, so " Shot "
        // matches screenshot.png.
        final String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (final Path p : this.allFiles) {
            final String n = p.getFileName() == null ? p.toString() : p.getFileName().toString();
            if (needle.isEmpty() || n.toLowerCase(Locale.ROOT).contains(needle)) {
                this.filteredFiles.add(p);
            }
        }
        this.scroll = 0;
    }

    private int hoveredIndex(final double mouseX, final double mouseY, final int x, final int y, final int w, final int rowH, final int visibleRows) {
        // The accepted area covers exactly visibleRows rows from y; outside it, or past the last
        // filtered file, the result is -1.
        if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + rowH * visibleRows) {
            return -1;
        }
        // e.g. y 80, rowH 18 and mouseY 120 give row 2; with scroll 4 that is index 6.
        final int row = (int) ((mouseY - y) / rowH);
        final int idx = row + this.scroll;
        return idx >= this.filteredFiles.size() ? -1 : idx;
    }

    private void pickFirstVisible() {
        if (!this.filteredFiles.isEmpty()) {
            // The min keeps the index inside the list whatever scroll holds.
            this.pick(this.filteredFiles.get(Math.min(this.scroll, this.filteredFiles.size() - 1)));
        }
    }

    private void pick(final Path path) {
        // A path that is no longer a regular file is ignored and the screen stays open.
        if (path != null && Files.isRegularFile(path)) {
            this.onPicked.accept(path);
            this.m_7379_();
        }
    }

    private void openFolder() {
        final Path dir = ScreenshotTransferUtil.getScreenshotsDir();
        try {
            // The folder is created first so the open call gets an existing target; any failure is
            // swallowed and the button then does nothing.
            Files.createDirectories(dir);
            Util.m_137581_().m_137644_(dir.toFile());
        } catch (final Exception ignored) {
        }
    }
}
