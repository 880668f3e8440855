/*
 * Lets the user edit the classes and skills allowed for one id, and returns both as
 * comma-separated strings. Classes live in selectedClasses as trimmed, lowercased, unique entries;
 * they are added through ClassIdPickerScreen and removed with per-row X buttons. Skills are typed
 * free-form into an EditBox. m_7856_ rebuilds every widget after each removal or scroll step, and
 * applyCurrentFields copies the list and field into currentClasses and currentSkills before any
 * rebuild, picker visit or save, so edits survive. Save passes both strings to onSave and then
 * closes; cancel and m_7379_ return to the parent without calling onSave.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiTheme;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AccessRulesEditorScreen extends Screen {
    private final Screen parent;
    private final String id;
    private final BiConsumer<String, String> onSave;

    /**
     * Holds the classes for the visible rows; each row's X button removes its entry by index.
     */
    private final List<String> selectedClasses = new ArrayList<>();
    /**
     * Normalized snapshots of the two lists, refreshed by applyCurrentFields and used to seed the
     * picker and the skills field.
     */
    private String currentClasses;
    private String currentSkills;

    private EditBox skillsField;
    /**
     * The list geometry is computed in m_7856_ and reused by rendering and by mouse-wheel hit
     * testing, so the three stay aligned.
     */
    private int classListX;
    private int classListY;
    private int classListW;
    private int classListRowH;
    private int classVisibleRows;
    private int classScroll;
    /**
     * Advances 0.05 per m_86600_ call and drives the background fade, which is complete after 10
     * calls.
     */
    private float screenTime = 0;

    public AccessRulesEditorScreen(Screen parent,
                                   String titleText,
                                   String id,
                                   String allowedClassesCsv,
                                   String allowedSkillsCsv,
                                   BiConsumer<String, String> onSave) {
        super(Component.m_237113_(titleText == null ? "" : titleText).m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
        this.id = id == null ? "" : id;
        this.onSave = onSave;
        this.currentClasses = normalizeCsv(allowedClassesCsv);
        this.currentSkills = normalizeCsv(allowedSkillsCsv);
        // parseCsv also removes duplicates, so repeated ids in the incoming string show only once.
        this.selectedClasses.addAll(parseCsv(this.currentClasses));
    }

    @Override
    protected void m_7856_() {
        // Typed skills are kept when the layout is rebuilt.
        applyCurrentFields();
        m_169413_();
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int h = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int panelW = GuiLayout.panelWidth(this.f_96543_, pad, 720);
        int x = (this.f_96543_ - panelW) / 2;
        int y = GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 26;
        int footerY = GuiLayout.footerY(this.f_96544_, pad, h);
        int accent = GuiTheme.currentAccent();

        // Class picker button.
        this.m_142416_(new AnimatedButton(x, y, Math.max(132, Math.min(190, panelW / 3)), h,
                Component.m_237115_("classmod.rules.pick_class").m_130938_(s -> s.m_131136_(false)),
                btn -> openClassPicker(), accent));

        classListX = x;
        classListY = y + h + gap + 12;
        classListW = panelW;
        classListRowH = Math.max(22, h);
        // The class list gets the space left above the footer after the skills field and the gaps.
        // For example, with footerY 400, classListY 100, h 20 and gap 6, that is 400-100-20-18-18
        // = 244 px, which is then clamped to between 2 and 6 rows.
        int availableForClasses = Math.max(classListRowH * 2,
                footerY - classListY - h - (gap * 3) - 18);
        classVisibleRows = Math.max(2, Math.min(6, availableForClasses / classListRowH));
        // The scroll is re-clamped on each rebuild so that removing entries never leaves the
        // window past the end of the list; 5 entries with 6 rows always gives 0.
        classScroll = Math.max(0, Math.min(classScroll, Math.max(0, selectedClasses.size() - classVisibleRows)));

        int removeW = Math.max(22, h);
        for (int i = 0; i < classVisibleRows; i++) {
            // Each X button captures its absolute index; the range check in its handler guards
            // against the list having changed since the button was built.
            int index = classScroll + i;
            if (index >= selectedClasses.size()) {
                break;
            }
            int rowY = classListY + i * classListRowH;
            this.m_142416_(new AnimatedButton(
                    classListX + classListW - removeW - 2,
                    rowY + 1,
                    removeW,
                    h,
                    Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)),
                    btn -> {
                        if (index >= 0 && index < selectedClasses.size()) {
                            selectedClasses.remove(index);
                            // Rebuilding regenerates the X buttons with fresh indices, and the
                            // applyCurrentFields call at the start of m_7856_ keeps any typed
                            // skills.
                            m_7856_();
                        }
                    },
                    accent));
        }

        // The field sits below the full visible row area, not just the filled rows, so it does not
        // move as classes are added or removed.
        int skillsY = classListY + classVisibleRows * classListRowH + gap + 8;
        skillsField = new EditBox(this.f_96547_, x, skillsY, panelW, h,
                Component.m_237115_("classmod.rules.allowed_skills"));
        // Caps the skills text at 768 characters, before the text is set so it is not cut to the default.
        skillsField.m_94199_(768);
        skillsField.m_94144_(currentSkills);
        skillsField.m_257771_(Component.m_237115_("classmod.rules.allowed_skills.hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(skillsField);
        m_142416_(skillsField);

        int bw = Math.max(120, Math.min(180, panelW / 3));
        // Save sits 6 px left of centre and Cancel 6 px right of it, at the footer row.
        this.m_142416_(new AnimatedButton(this.f_96543_ / 2 - bw - 6, footerY, bw, h,
                Component.m_237115_("classmod.admin.save").m_130938_(s -> s.m_131136_(false)),
                btn -> saveAndClose(), accent));
        this.m_142416_(new AnimatedButton(this.f_96543_ / 2 + 6, footerY, bw, h,
                Component.m_237115_("gui.cancel").m_130938_(s -> s.m_131136_(false)),
                btn -> m_7379_(), accent));
    }

    /**
     * The fields are synced first so that skills typed since the last rebuild are included in what
     * onSave receives.
     */
    private void saveAndClose() {
        applyCurrentFields();
        if (onSave != null) {
            onSave.accept(currentClasses, currentSkills);
        }
        m_7379_();
    }

    private void openClassPicker() {
        if (this.f_96541_ == null) {
            return;
        }
        applyCurrentFields();
        // The chosen id is merged by appendCsvToken, which ignores blank ids and ids already
        // present. The scroll then jumps to the end so the newest entry is visible: 8 entries with
        // 6 rows give a scroll of 2.
        this.f_96541_.m_91152_(new ClassIdPickerScreen(this, currentClasses, selectedClassId -> {
            String merged = appendCsvToken(currentClasses, selectedClassId);
            selectedClasses.clear();
            selectedClasses.addAll(parseCsv(merged));
            currentClasses = joinCsv(selectedClasses);
            classScroll = Math.max(0, selectedClasses.size() - classVisibleRows);
        }));
    }

    /**
     * skillsField is null until the first m_7856_ run, so only the class list is synced then.
     */
    private void applyCurrentFields() {
        currentClasses = joinCsv(selectedClasses);
        if (skillsField != null) {
            currentSkills = normalizeCsv(skillsField.m_94155_());
        }
    }

    /**
     * Trims and lowercases the token and appends it only when it is new. For example, "mage,
     * Warrior" plus " Rogue" gives "mage,warrior,rogue", while adding "WARRIOR" returns
     * "mage,warrior" unchanged.
     */
    private static String appendCsvToken(String csv, String token) {
        String target = token == null ? "" : token.trim().toLowerCase(Locale.ROOT);
        if (target.isBlank()) {
            return normalizeCsv(csv);
        }
        String normalized = normalizeCsv(csv);
        if (normalized.isBlank()) {
            return target;
        }
        for (String existing : normalized.split(",")) {
            if (target.equals(existing)) {
                return normalized;
            }
        }
        return normalized + "," + target;
    }

    /**
     * Unlike normalizeCsv, this removes duplicates, keeping the first occurrence in order.
     */
    private static List<String> parseCsv(String raw) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (raw == null || raw.isBlank()) {
            return new ArrayList<>();
        }
        for (String token : raw.split(",")) {
            String cleaned = token == null ? "" : token.trim().toLowerCase(Locale.ROOT);
            if (!cleaned.isBlank()) {
                out.add(cleaned);
            }
        }
        return new ArrayList<>(out);
    }

    /**
     * Joining goes through normalizeCsv, so the output has the same trimmed, lowercased form as
     * the other CSV helpers.
     */
    private static String joinCsv(List<String> tokens) {
        if (tokens == null || tokens.isEmpty()) {
            return "";
        }
        return normalizeCsv(String.join(",", tokens));
    }

    /**
     * Trims, lowercases and drops empty tokens but keeps duplicates; " A, ,b " becomes "a,b".
     * Skills pass only through this method, so repeated skills are kept.
     */
    private static String normalizeCsv(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String[] tokens = raw.split(",");
        StringBuilder out = new StringBuilder();
        for (String token : tokens) {
            String cleaned = token == null ? "" : token.trim().toLowerCase(Locale.ROOT);
            if (cleaned.isBlank()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(cleaned);
        }
        return out.toString();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTime += 0.05f;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(g, this.f_96543_, this.f_96544_,
                Math.min(1f, screenTime * 2f), screenTime, accent, mouseX, mouseY);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2,
                GuiLayout.titleY(this.f_96541_, this.f_96544_), 0x00F0E0CC);

        g.m_280653_(this.f_96547_, Component.m_237110_("classmod.rules.editor.for", id),
                this.f_96543_ / 2, GuiLayout.subtitleY(this.f_96541_, this.f_96544_), 0x00CBA579);

        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.rules.allowed_classes"),
                classListX, classListY - 9 - 2, 0x00CBA579, false);

        // The panel always covers all visible rows, so its size does not change as entries come
        // and go.
        GuiTheme.drawPanel(g, classListX, classListY - 2, classListW, classVisibleRows * classListRowH + 2, accent);
        if (selectedClasses.isEmpty()) {
            g.m_280653_(this.f_96547_,
                    Component.m_237115_("classmod.rules.allowed_classes.empty"),
                    classListX + classListW / 2,
                    classListY + Math.max(5, classListRowH / 2),
                    0x00CBA579);
        }
        // This width matches the X button width from m_7856_, so the trimmed class name stops
        // short of its button.
        int removeW = Math.max(22, GuiLayout.controlHeight(this.f_96541_, this.f_96544_));
        for (int i = 0; i < classVisibleRows; i++) {
            int index = classScroll + i;
            if (index >= selectedClasses.size()) {
                break;
            }
            int rowY = classListY + i * classListRowH;
            boolean hover = mouseX >= classListX && mouseX < classListX + classListW
                    && mouseY >= rowY && mouseY < rowY + classListRowH;
            int bg = hover ? GuiTheme.withAlpha(150, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(190, 0x00211915);
            g.m_280509_(classListX + 2, rowY + 1, classListX + classListW - 2, rowY + classListRowH - 1, bg);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(selectedClasses.get(index), classListW - removeW - 14),
                    classListX + 8, rowY + Math.max(5, (classListRowH - 9) / 2), 0x00F0E0CC, false);
        }

        // Widgets are drawn after the row backgrounds, so the X buttons appear on top of them.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Themed input frame drawn over the skills edit box.
        GuiTheme.drawInput(g, skillsField, accent);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A scroll over the list area is consumed even at either end, so it never reaches the
        // parent handling.
        if (mouseX >= classListX && mouseX < classListX + classListW
                && mouseY >= classListY && mouseY < classListY + classVisibleRows * classListRowH) {
            int maxClassScroll = Math.max(0, selectedClasses.size() - classVisibleRows);
            // Positive delta scrolls up, and the clamped value is truncated to an int. With
            // classScroll 2 and delta 0.5, the result is 1.5, which becomes 1.
            int next = (int) Math.max(0, Math.min(maxClassScroll, classScroll - delta));
            if (next != classScroll) {
                applyCurrentFields();
                classScroll = next;
                m_7856_();
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
