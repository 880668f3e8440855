/*
 * Lets the user pick an Epic Fight skill id from a list made of the current id plus
 * EpicFightCompat.COMMON_SKILLS, narrowed by a case-insensitive substring typed in an edit box.
 * List geometry and the filtered list are recomputed in the draw, click and wheel handlers from
 * matching formulas rather than stored, so the three must be changed together. Clicking a row
 * passes its id to onSelected and then closes; closing runs onClosed and then shows parent.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.EpicFightCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EpicFightSkillPickerScreen extends Screen {
    private static final int ROW_HEIGHT = 22;

    private final Screen parent;
    /**
     * Trimmed, with null turned into an empty string; used for the first entry and the highlight.
     */
    private final String currentSkillId;
    private final Consumer<String> onSelected;
    /**
     * Replaced by a no-op when null, so closing can always run it.
     */
    private final Runnable onClosed;
    private final List<String> skills = new ArrayList<>();

    private EditBox filterField;
    private int scroll = 0;
    private float screenTime = 0f;

    public EpicFightSkillPickerScreen(Screen parent, String currentSkillId, Consumer<String> onSelected, Runnable onClosed) {
        super(Component.m_237115_("classmod.admin.pick_epicfight_skill").m_130938_(style -> style.m_131136_(false)));
        this.parent = parent;
        this.currentSkillId = currentSkillId == null ? "" : currentSkillId.trim();
        this.onSelected = onSelected;
        this.onClosed = onClosed != null ? onClosed : () -> {};

        // The current skill is listed first, followed by the common skills without duplicates.
        Set<String> ordered = new LinkedHashSet<>();
        if (!this.currentSkillId.isBlank()) {
            ordered.add(this.currentSkillId);
        }
        for (String id : EpicFightCompat.COMMON_SKILLS) {
            // Null and blank ids from the common list are skipped.
            if (id != null && !id.isBlank()) {
                ordered.add(id);
            }
        }
        skills.addAll(ordered);
    }

    @Override
    protected void m_7856_() {
        // Resetting here replays the fade-in on every layout.
        screenTime = 0f;
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        // Read before the box is replaced so typed filter text survives a new layout.
        String previousFilter = filterField == null ? "" : filterField.m_94155_();
        filterField = new EditBox(this.f_96547_, pad, GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 10, this.f_96543_ - pad * 2, controlH, Component.m_237119_());
        filterField.m_94199_(128);
        filterField.m_94144_(previousFilter);
        filterField.m_257771_(Component.m_237115_("classmod.admin.pick_epicfight_skill.filter").m_130938_(style -> style.m_131136_(false)));
        GuiTheme.styleEditBox(filterField);
        this.m_142416_(filterField);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTime += 0.05f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float fadeIn = Math.min(1.0f, screenTime * 2.0f);
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, screenTime + partialTick * 0.05f, accent, mouseX, mouseY);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);

        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        // Rows start one gap below the filter box; the fallback applies only before any box
        // exists.
        int listTop = filterField != null ? filterField.m_252907_() + filterField.m_93694_() + gap : GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 30;
        int listBottom = this.f_96544_ - pad - 4;
        // Forcing at least one row's height keeps rowsVisible at 1 or more; e.g. 150 pixels gives
        // 6 rows of 22.
        int listHeight = Math.max(ROW_HEIGHT, listBottom - listTop);
        int rowsVisible = Math.max(1, listHeight / ROW_HEIGHT);

        // A blank query keeps every id; otherwise matching is a lowercase substring test.
        String query = filterField == null ? "" : filterField.m_94155_().trim().toLowerCase();
        List<String> filtered = new ArrayList<>();
        for (String id : skills) {
            if (!query.isBlank() && !id.toLowerCase().contains(query)) {
                continue;
            }
            filtered.add(id);
        }

        int maxScroll = Math.max(0, filtered.size() - rowsVisible);
        // Clamped here because editing the filter can shrink the list; e.g. 20 ids, 6 rows and
        // scroll 14, then a filter leaving 4 ids, gives maxScroll 0 and scroll 0.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        for (int i = 0; i < rowsVisible; i++) {
            int idx = i + scroll;
            if (idx >= filtered.size()) {
                break;
            }
            String skillId = filtered.get(idx);
            int y = listTop + i * ROW_HEIGHT;
            boolean hover = mouseX >= pad && mouseX < this.f_96543_ - pad && mouseY >= y && mouseY < y + ROW_HEIGHT;
            // Ignores case, unlike the de-duplication, so an id differing from the current one
            // only in case is also highlighted.
            boolean selected = skillId.equalsIgnoreCase(currentSkillId);
            // Selection colour wins over hover.
            int bgColor = selected
                    ? GuiTheme.selectionFill(accent, true, false)
                    : hover ? GuiTheme.withAlpha(170, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(200, 0x211915);
            guiGraphics.m_280509_(pad, y, this.f_96543_ - pad, y + ROW_HEIGHT - 2, bgColor);
            String display = this.f_96547_.m_92834_(skillId, this.f_96543_ - pad * 2 - 8);
            guiGraphics.m_280056_(this.f_96547_, display, pad + 4, y + 6, 0xF0E0CC, false);
        }

        GuiTheme.drawInput(guiGraphics, filterField, accent);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int listTop = filterField != null ? filterField.m_252907_() + filterField.m_93694_() + gap : GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 30;
        int listBottom = this.f_96544_ - pad - 4;
        // Matches the drawing geometry but does not clamp scroll, relying on the value last
        // clamped by drawing or the wheel.
        int rowsVisible = Math.max(1, Math.max(ROW_HEIGHT, listBottom - listTop) / ROW_HEIGHT);

        String query = filterField == null ? "" : filterField.m_94155_().trim().toLowerCase();
        List<String> filtered = new ArrayList<>();
        for (String id : skills) {
            if (!query.isBlank() && !id.toLowerCase().contains(query)) {
                continue;
            }
            filtered.add(id);
        }

        for (int i = 0; i < rowsVisible; i++) {
            int idx = i + scroll;
            if (idx >= filtered.size()) {
                break;
            }
            int y = listTop + i * ROW_HEIGHT;
            // The hit test covers the full 22 pixel row including the 2 pixel gap below the fill.
            if (mouseX >= pad && mouseX < this.f_96543_ - pad && mouseY >= y && mouseY < y + ROW_HEIGHT) {
                if (onSelected != null) {
                    onSelected.accept(filtered.get(idx));
                }
                // Closing after the callback means onSelected runs before onClosed.
                this.m_7379_();
                return true;
            }
        }
        // Clicks outside the rows fall through to the widgets, such as the filter box.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int listTop = filterField != null ? filterField.m_252907_() + filterField.m_93694_() + gap : GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 30;
        int listBottom = this.f_96544_ - pad - 4;
        int rowsVisible = Math.max(1, Math.max(ROW_HEIGHT, listBottom - listTop) / ROW_HEIGHT);
        String query = filterField == null ? "" : filterField.m_94155_().trim().toLowerCase();
        int filteredCount = 0;
        for (String id : skills) {
            if (!query.isBlank() && !id.toLowerCase().contains(query)) {
                continue;
            }
            filteredCount++;
        }
        int maxScroll = Math.max(0, filteredCount - rowsVisible);
        // Positive delta scrolls toward the top; the double result is truncated after clamping,
        // e.g. scroll 3 with delta 0.5 gives 2.5 and then 2. The event is always reported as
        // handled.
        scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta));
        return true;
    }

    @Override
    public void m_7379_() {
        if (onClosed != null) {
            onClosed.run();
        }
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
