/*
 * Shows a popup with seven named choices and a grid of slot buttons: one hotbar row with ids 0 to
 * 8 and three inventory rows with ids 9 to 35. Each button reports its id through onSelected. The
 * first named choice has an empty id. Choosing a button stores the id in currentSlotId and
 * rebuilds every widget, so the chosen button gains a "> " prefix. recalcLayout sets the shared
 * panel and grid fields, which buildButtons uses to place widgets and m_88315_ uses to draw the
 * panel and row labels.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Popup for choosing an equipment slot or an inventory slot index.
 */
public class SlotPickerScreen extends Screen {
    private final Screen parent;
    private final Consumer<String> onSelected;
    private final Runnable onClosed;
    /**
     * Stored trimmed and lower-cased, and compared through normalize, so mixed-case input still
     * marks the right button.
     */
    private String currentSlotId;
    private float screenTime = 0f;

    /**
     * Set by recalcLayout, which buildButtons and m_88315_ each call before reading these fields.
     */
    private int panelW;
    private int panelX;
    private int panelY;
    private int gridTop;
    private int gridCell;

    public SlotPickerScreen(final Screen parent, final String currentSlotId, final Consumer<String> onSelected, final Runnable onClosed) {
        super(Component.m_237115_("classmod.admin.pick_slot").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
        this.currentSlotId = currentSlotId == null ? "" : currentSlotId.trim().toLowerCase(Locale.ROOT);
        this.onSelected = onSelected;
        this.onClosed = onClosed != null ? onClosed : () -> {};
    }

    @Override
    protected void m_7856_() {
        this.screenTime = 0f;
        this.buildButtons();
    }

    private void buildButtons() {
        this.m_169413_();
        this.recalcLayout();
        // Buttons start 38 px below the panel top, under the title and help lines drawn at +10 and
        // +24.
        final int topY = this.panelY + 38;
        final int bh = GuiLayout.controlHeight(this.f_96544_);
        final int gap = GuiLayout.contentGap(this.f_96543_, this.f_96544_);
        // Width aims at four buttons per row inside 10 px margins, clamped with 48 and 74.
        final int bw = GuiLayout.clamp(48, 74, (this.panelW - 20 - (gap * 3)) / 4);
        // Columns are the number of bw + gap steps that fit, capped at 7 so all options can share
        // one row; e.g. panelW 300, gap 6 and bw 64 give (280 + 6) / 70 = 4 columns.
        final int topCols = Math.max(1, Math.min(7, (this.panelW - 20 + gap) / (bw + gap)));

        final SlotOption[] options = new SlotOption[] {
                new SlotOption("", Component.m_237115_("classmod.admin.slot.auto")),
                new SlotOption("mainhand", Component.m_237115_("classmod.admin.slot.mainhand")),
                new SlotOption("offhand", Component.m_237115_("classmod.admin.slot.offhand")),
                new SlotOption("head", Component.m_237115_("classmod.admin.slot.head")),
                new SlotOption("chest", Component.m_237115_("classmod.admin.slot.chest")),
                new SlotOption("legs", Component.m_237115_("classmod.admin.slot.legs")),
                new SlotOption("feet", Component.m_237115_("classmod.admin.slot.feet"))
        };
        for (int i = 0; i < options.length; i++) {
            final int col = i % topCols;
            final int row = i / topCols;
            final int x = this.panelX + 10 + (col * (bw + gap));
            final int y = topY + (row * (bh + gap));
            this.addSlotButton(x, y, bw, bh, options[i].slotId(), options[i].label());
        }

        // Ceiling division counts the option rows; 7 options in 4 columns give 2 rows, and the
        // grid starts 8 px below them.
        this.gridTop = topY + ((options.length + topCols - 1) / topCols) * (bh + gap) + 8;
        final int cell = this.gridCell;
        // The grid is nine cells wide and centred in the panel; each button is 2 px narrower than
        // its cell, leaving a gap.
        final int gridW = 9 * cell;
        final int gridX = this.panelX + (this.panelW - gridW) / 2;

        for (int i = 0; i < 9; i++) {
            this.addSlotButton(gridX + (i * cell), this.gridTop, cell - 2, bh, String.valueOf(i), Component.m_237113_(String.valueOf(i)));
        }

        for (int row = 0; row < 3; row++) {
            // Rows hold ids 9-17, 18-26 and 27-35, starting one cell plus 16 px below the hotbar,
            // which leaves room for the label drawn at gridTop + gridCell + 4.
            final int slotBase = 9 + (row * 9);
            final int rowY = this.gridTop + cell + 16 + (row * (bh + 4));
            for (int col = 0; col < 9; col++) {
                final int slot = slotBase + col;
                this.addSlotButton(gridX + (col * cell), rowY, cell - 2, bh, String.valueOf(slot), Component.m_237113_(String.valueOf(slot)));
            }
        }

        // Placed 12 px below the last inventory row, but never lower than 22 px plus the outer pad
        // above the bottom edge.
        this.m_142416_(new AnimatedButton(
                (this.f_96543_ / 2) - 50,
                Math.min(this.f_96544_ - GuiLayout.outerPad(this.f_96543_, this.f_96544_) - 22, this.gridTop + cell + 16 + (3 * (bh + 4)) + 12),
                100,
                22,
                Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)),
                btn -> this.m_7379_(),
                GuiTheme.currentAccent()));
    }

    private void addSlotButton(final int x, final int y, final int w, final int h, final String slotId, final Component label) {
        this.m_142416_(new AnimatedButton(
                x,
                y,
                w,
                h,
                this.withMark(label, slotId),
                btn -> {
                    // The id is stored before the rebuild so withMark sees the new selection.
                    this.currentSlotId = slotId;
                    if (this.onSelected != null) {
                        this.onSelected.accept(slotId);
                    }
                    // Replaces every widget, including this button and the done button, so the
                    // marks are refreshed.
                    this.buildButtons();
                },
                GuiTheme.currentAccent()));
    }

    private Component withMark(final Component base, final String slotId) {
        // e.g. " Head " and "head" both normalise to "head" and count as selected.
        final boolean selected = normalize(slotId).equals(normalize(this.currentSlotId));
        final String prefix = selected ? "> " : "";
        return Component.m_237113_(prefix).m_7220_(base).m_130938_(s -> s.m_131136_(false));
    }

    private static String normalize(final String raw) {
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // m_88315_ adds partialTick * 0.05 to this, so the background time moves smoothly between
        // ticks.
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
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_,
                Math.min(1f, this.screenTime * 2f), this.screenTime + (partialTick * 0.05f), accent, mouseX, mouseY);

        this.recalcLayout();
        // Height fills down to the outer pad, capped at the larger of 190 and the screen height
        // less 44.
        final int panelH = Math.min(this.f_96544_ - this.panelY - GuiLayout.outerPad(this.f_96543_, this.f_96544_), Math.max(190, this.f_96544_ - 44));
        GuiTheme.drawPanel(guiGraphics, this.panelX, this.panelY, this.panelW, panelH, accent);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.panelY + 10, 0xF0E0CC);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.admin.pick_slot.help"),
                this.f_96543_ / 2, this.panelY + 24, 0xCBA579);

        // The hotbar label sits 12 px above the hotbar buttons.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("classmod.admin.pick_slot.hotbar"), this.panelX + 14,
                this.gridTop - 12, 0xCBA579, false);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("classmod.admin.pick_slot.inventory"), this.panelX + 14,
                this.gridTop + this.gridCell + 4, 0xCBA579, false);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets, so the overlay stays on top.
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public void m_7379_() {
        if (this.onClosed != null) {
            this.onClosed.run();
        }
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private void recalcLayout() {
        final int pad = GuiLayout.outerPad(this.f_96543_, this.f_96544_);
        // Width is the screen less both pads, held between 180 and 620, then centred.
        this.panelW = Math.max(180, Math.min(620, this.f_96543_ - (pad * 2)));
        this.panelX = (this.f_96543_ - this.panelW) / 2;
        this.panelY = Math.max(28, GuiLayout.titleY(this.f_96544_) + 16);
        // Cells split the panel less 24 into nine, clamped with 20 and 28.
        this.gridCell = GuiLayout.clamp(20, 28, (this.panelW - 24) / 9);
    }

    /**
     * Pairs the id reported to onSelected with its button label.
     */
    private record SlotOption(String slotId, Component label) {
    }
}
