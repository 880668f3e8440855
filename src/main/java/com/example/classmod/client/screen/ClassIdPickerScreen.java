/*
 * Lists every class from ClassManager, sorted by id ignoring case, one 22-pixel row each, and lets
 * the player click one. The clicked id goes to the onSelected callback, and the screen then
 * returns to the parent. Rows whose id appears in the comma-separated selectedCsv are highlighted,
 * matched after trimming and lowercasing. The mouse wheel moves the first visible row, and both
 * the render and scroll handlers clamp it to the rows that fit. Closing without a click also
 * restores the parent and never calls the callback.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClassIdPickerScreen extends Screen {
    /**
     * Row pitch; each row's fill stops 2 pixels short, which leaves a gap between rows.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int MARGIN = 30;
    private static final int TITLE_HEIGHT = 30;

    private final Screen parent;
    /**
     * Ids to highlight; null becomes empty, so isInCsv finds no matches.
     */
    private final String selectedCsv;
    private final Consumer<String> onSelected;
    private final List<ClassDefinition> classes = new ArrayList<>();
    private int scroll = 0;
    private float screenTime = 0f;

    public ClassIdPickerScreen(Screen parent, String selectedCsv, Consumer<String> onSelected) {
        super(Component.m_237115_("classmod.rules.pick_class.title").m_130938_(style -> style.m_131136_(false)));
        this.parent = parent;
        this.selectedCsv = selectedCsv == null ? "" : selectedCsv;
        this.onSelected = onSelected;
        // The list is filled once at construction, so classes added to ClassManager later only
        // appear in a newly opened picker.
        this.classes.addAll(ClassManager.getClasses());
        this.classes.sort(Comparator.comparing(ClassDefinition::getId, String::compareToIgnoreCase));
    }

    @Override
    protected void m_7856_() {
        this.screenTime = 0f;
    }

    private int listTop() {
        // The list starts 12 pixels below the subtitle plus GuiLayout's content gap.
        return GuiLayout.subtitleY(this.f_96541_, this.f_96544_)
                + GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_) + 12;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        this.screenTime += 0.05f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float fadeIn = Math.min(1f, screenTime * 2f);
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, screenTime + partialTick * 0.05f, accent, mouseX, mouseY);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237115_("classmod.rules.pick_class.help"),
                this.f_96543_ / 2,
                GuiLayout.subtitleY(this.f_96541_, this.f_96544_), 0xCBA579);

        // Space runs down to 30 pixels above the bottom, with at least one row on very short
        // screens, e.g. listHeight 200 fits 9 rows.
        int listHeight = this.f_96544_ - listTop() - 30;
        int rowsVisible = Math.max(1, listHeight / ROW_HEIGHT);
        int totalRows = classes.size();
        // Clamped every frame so that a resize showing more rows pulls scroll back, e.g. 12
        // classes with 9 visible allow 0..3.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, totalRows - rowsVisible)));

        int y0 = listTop();
        int x0 = MARGIN;
        int x1 = this.f_96543_ - MARGIN;

        if (classes.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237115_("classmod.rules.pick_class.empty"),
                    this.f_96543_ / 2,
                    y0 + Math.max(10, listHeight / 2),
                    0xCBA579);
        }

        for (int i = 0; i < rowsVisible; i++) {
            int index = i + scroll;
            if (index >= classes.size()) break;
            ClassDefinition def = classes.get(index);
            int y = y0 + i * ROW_HEIGHT;

            boolean hover = mouseX >= x0 && mouseX < x1 && mouseY >= y && mouseY < y + ROW_HEIGHT;
            boolean selected = isInCsv(selectedCsv, def.getId());
            // The selection colour takes precedence over hover.
            int bg = selected
                    ? GuiTheme.selectionFill(accent, true, false)
                    : hover
                    ? GuiTheme.withAlpha(170, GuiTheme.steelFrom(accent))
                    : GuiTheme.withAlpha(200, 0x211915);

            guiGraphics.m_280509_(x0, y, x1, y + ROW_HEIGHT - 2, bg);

            // Falls back to the id when no display name is set.
            String displayName = (def.getDisplayName() == null || def.getDisplayName().isBlank())
                    ? def.getId()
                    : def.getDisplayName();
            String id = def.getId();
            String rowText = id + " - " + displayName;
            // Text longer than 70 characters is cut to 67 plus "...", which keeps it at exactly
            // 70.
            if (rowText.length() > 70) {
                rowText = rowText.substring(0, 67) + "...";
            }
            guiGraphics.m_280056_(this.f_96547_, rowText, x0 + 4, y + 6, 0xF0E0CC, false);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Same geometry as the render pass, so clicks map to the drawn rows; the 2-pixel gap below
        // each fill still counts as part of that row.
        int listHeight = this.f_96544_ - listTop() - 30;
        int rowsVisible = Math.max(1, listHeight / ROW_HEIGHT);
        int y0 = listTop();

        for (int i = 0; i < rowsVisible; i++) {
            int index = i + scroll;
            if (index >= classes.size()) break;
            int y = y0 + i * ROW_HEIGHT;
            if (mouseX >= MARGIN && mouseX < this.f_96543_ - MARGIN && mouseY >= y && mouseY < y + ROW_HEIGHT) {
                if (onSelected != null) {
                    // The callback receives the id before the screen switches back to the parent.
                    onSelected.accept(classes.get(index).getId());
                }
                this.m_7379_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int listHeight = this.f_96544_ - listTop() - 30;
        int rowsVisible = Math.max(1, listHeight / ROW_HEIGHT);
        // One unit of delta moves one row, and negative delta scrolls down; the int cast truncates
        // fractions, e.g. scroll 2 minus delta 0.5 gives 1.5 and then 1.
        scroll = (int) Math.max(0, Math.min(Math.max(0, classes.size() - rowsVisible), scroll - delta));
        return true;
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            // Switches back to the parent screen instead of simply closing this one.
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() {
        // Returning true pauses the game while the picker is open.
        return true;
    }

    private static boolean isInCsv(String csv, String token) {
        if (csv == null || csv.isBlank() || token == null || token.isBlank()) {
            return false;
        }
        // Both the token and each CSV entry are trimmed and lowercased, e.g. "Mage" matches
        // "warrior, mage".
        String normalized = token.trim().toLowerCase();
        for (String part : csv.split(",")) {
            if (normalized.equals(part.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
