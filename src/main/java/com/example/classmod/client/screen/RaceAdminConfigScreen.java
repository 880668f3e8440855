/*
 * Lets an admin edit the race list and three race toggles in memory, then send them to the server
 * as one packet. The drafts list holds every race's fields, while visibleRows links the edit boxes
 * now on screen back to their draft indexes. refreshWidgets throws the widgets away and builds new
 * ones after each toggle, scroll, add, remove or rules change, and fills the new boxes from the
 * drafts. For that reason the toggle, scroll, add and remove handlers call applyVisibleEdits
 * first, which copies typed text into the drafts. saveToServer flattens the drafts into
 * pipe-separated entries that fromEntry reads back in the same five-field order.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientRaceSettingsData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.AdminSaveRaceSettingsPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RaceAdminConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Working copy of all races, edited in place. Indexes into it are the row indexes that
     * visibleRows and the per-row button callbacks use.
     */
    private final List<RaceDraft> drafts = new ArrayList<>();
    /**
     * Holds only the rows built in the last refreshWidgets call. applyVisibleEdits reads text from
     * these boxes alone, so drafts scrolled out of view keep their last applied values.
     */
    private final List<RowWidgets> visibleRows = new ArrayList<>();

    private boolean enabled = true;
    private boolean requiredBeforeClass = true;
    private boolean requiredBeforeSide = true;
    /**
     * Pixel offset of the list, kept within 0..maxScroll by refreshWidgets and the scroll handler.
     */
    private int scroll = 0;
    private int maxScroll = 0;
    /**
     * Layout defaults only. refreshWidgets recomputes listTop, listBottom, rowHeight and headerY
     * from the screen size on every rebuild.
     */
    private int listTop = 66;
    private int listBottom = 220;
    private int rowHeight = 30;
    private int headerY = 66;
    private float screenTime = 0f;
    /**
     * Guards the first cache read, so later runs of this setup keep the in-memory drafts instead
     * of overwriting them.
     */
    private boolean loadedFromClientCache = false;

    public RaceAdminConfigScreen(Screen parent) {
        super(Component.m_237115_("classmod.race.admin.config.title").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Restarting screenTime makes the first background time value grow from 0 again; it
        // reaches 1 after about ten ticks.
        this.screenTime = 0f;
        if (!this.loadedFromClientCache) {
            reloadFromClientCache();
            this.loadedFromClientCache = true;
        }
        // Copies text from the boxes of a previous build into the drafts before those boxes are
        // replaced. On the first run visibleRows is empty and this does nothing.
        applyVisibleEdits();
        refreshWidgets();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The same 0.05 step is passed to each AnimatedButton, so button animation keeps pace with
        // screenTime.
        this.screenTime += 0.05f;
        for (var child : this.m_6702_()) {
            if (child instanceof AnimatedButton b) {
                b.tick(0.05f);
            }
        }
    }

    /**
     * Replaces the flags and drafts with the cached settings, discarding unsaved edits. Entries
     * that parse to null, meaning null or blank ones, are skipped.
     */
    private void reloadFromClientCache() {
        this.enabled = ClientRaceSettingsData.isEnabled();
        this.requiredBeforeClass = ClientRaceSettingsData.isRequireBeforeClassSelection();
        this.requiredBeforeSide = ClientRaceSettingsData.isRequireBeforeSideSelection();
        this.drafts.clear();
        for (String entry : ClientRaceSettingsData.getEntries()) {
            RaceDraft d = RaceDraft.fromEntry(entry);
            if (d != null) this.drafts.add(d);
        }
        // When the cache yields no valid entry, three default races are added with empty access
        // lists, so the list is not empty right after a reload.
        if (this.drafts.isEmpty()) {
            drafts.add(new RaceDraft("human", "Human", "Versatile and ambitious people adapted to many lands", "", ""));
            drafts.add(new RaceDraft("elf", "Elf", "Ancient race attuned to magic, forests and forgotten lore", "", ""));
            drafts.add(new RaceDraft("dwarf", "Dwarf", "Stubborn mountain folk known for craft, stone and steel", "", ""));
        }
    }

    private void refreshWidgets() {
        // visibleRows is rebuilt from scratch below, matching the newly created row boxes.
        this.m_169413_();
        this.visibleRows.clear();

        int outerPad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int uiGap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        // Row pitch follows the control height plus 10, limited through GuiLayout.clamp with the
        // bounds 28 and 44.
        this.rowHeight = GuiLayout.clamp(28, 44, controlH + 10);

        int left = outerPad;
        int right = this.f_96543_ - outerPad;
        int controlsY = GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + uiGap + 2;
        
        // This is the width between both outer pads, since right already sits outerPad from the
        // right edge. For example, width 412 with outerPad 6 gives 400.
        int controlsWidth = right - outerPad;
        int thirdW = (controlsWidth - uiGap * 2) / 3;
        int accent = GuiTheme.currentAccent();

        // Three toggles side by side need at least 150 pixels each. For example, controlsWidth 400
        // and uiGap 6 give thirdW (400 - 12) / 3 = 129. That selects the compact layout: two
        // toggles of 197 pixels each on one row, the side toggle at full width below, and the
        // shorter label keys.
        boolean compactTopRow = thirdW < 150;
        int controlsBottomY;
        if (compactTopRow) {
            int halfW = (controlsWidth - uiGap) / 2;
            this.m_142416_(new AnimatedButton(outerPad, controlsY, halfW, controlH, toggleLabel("classmod.race.admin.toggle.short", this.enabled), btn -> {
                applyVisibleEdits();
                this.enabled = !this.enabled;
                refreshWidgets();
            }, accent));
            this.m_142416_(new AnimatedButton(outerPad + halfW + uiGap, controlsY, halfW, controlH, toggleLabel("classmod.race.admin.require_class.short", this.requiredBeforeClass), btn -> {
                applyVisibleEdits();
                this.requiredBeforeClass = !this.requiredBeforeClass;
                refreshWidgets();
            }, accent));
            this.m_142416_(new AnimatedButton(outerPad, controlsY + controlH + uiGap, controlsWidth, controlH, toggleLabel("classmod.race.admin.require_side.short", this.requiredBeforeSide), btn -> {
                applyVisibleEdits();
                this.requiredBeforeSide = !this.requiredBeforeSide;
                refreshWidgets();
            }, accent));
            // The compact layout spans two control rows plus one gap, which pushes the column
            // headers down.
            controlsBottomY = controlsY + controlH * 2 + uiGap;
        } else {
            this.m_142416_(new AnimatedButton(outerPad, controlsY, thirdW, controlH, toggleLabel("classmod.race.admin.toggle", this.enabled), btn -> {
                applyVisibleEdits();
                this.enabled = !this.enabled;
                refreshWidgets();
            }, accent));
            this.m_142416_(new AnimatedButton(outerPad + thirdW + uiGap, controlsY, thirdW, controlH, toggleLabel("classmod.race.admin.require_class", this.requiredBeforeClass), btn -> {
                applyVisibleEdits();
                this.requiredBeforeClass = !this.requiredBeforeClass;
                refreshWidgets();
            }, accent));
            this.m_142416_(new AnimatedButton(outerPad + (thirdW + uiGap) * 2, controlsY, thirdW, controlH, toggleLabel("classmod.race.admin.require_side", this.requiredBeforeSide), btn -> {
                applyVisibleEdits();
                this.requiredBeforeSide = !this.requiredBeforeSide;
                refreshWidgets();
            }, accent));
            controlsBottomY = controlsY + controlH;
        }

        // The footer holds two button rows: add, save and reload in thirds, then sync and done in
        // halves.
        int footerH = controlH * 2 + uiGap;
        int footerTop = this.f_96544_ - outerPad - footerH;
        int bwRow1 = (controlsWidth - uiGap * 2) / 3;
        int bwRow2 = (controlsWidth - uiGap) / 2;

        this.m_142416_(new AnimatedButton(outerPad, footerTop, bwRow1, controlH, Component.m_237115_("classmod.race.admin.add").m_130938_(s -> s.m_131136_(false)), btn -> {
            applyVisibleEdits();
            this.drafts.add(new RaceDraft("", "", "", "", ""));
            // Integer.MAX_VALUE is clamped to maxScroll further down, so the list scrolls to its
            // end and shows the new blank row.
            this.scroll = Integer.MAX_VALUE;
            refreshWidgets();
        }, accent));
        // Save sends without a rebuild; saveToServer applies the visible edits itself.
        this.m_142416_(new AnimatedButton(outerPad + bwRow1 + uiGap, footerTop, bwRow1, controlH, Component.m_237115_("classmod.admin.save").m_130938_(s -> s.m_131136_(false)), btn -> saveToServer(), accent));
        this.m_142416_(new AnimatedButton(outerPad + (bwRow1 + uiGap) * 2, footerTop, bwRow1, controlH, Component.m_237115_("classmod.admin.reload").m_130938_(s -> s.m_131136_(false)), btn -> {
            // The flag ends up true again. No applyVisibleEdits runs here, so typed but unsaved
            // text is replaced by the cached values.
            this.loadedFromClientCache = false;
            reloadFromClientCache();
            this.loadedFromClientCache = true;
            refreshWidgets();
        }, accent));
        // Sync repeats the reload steps exactly, rereading ClientRaceSettingsData.
        this.m_142416_(new AnimatedButton(outerPad, footerTop + controlH + uiGap, bwRow2, controlH, Component.m_237115_("classmod.side.admin.sync").m_130938_(s -> s.m_131136_(false)), btn -> {
            this.loadedFromClientCache = false;
            reloadFromClientCache();
            this.loadedFromClientCache = true;
            refreshWidgets();
        }, accent));
        this.m_142416_(new AnimatedButton(outerPad + bwRow2 + uiGap, footerTop + controlH + uiGap, bwRow2, controlH, Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)), btn -> m_7379_(), accent));

        this.headerY = controlsBottomY + uiGap + 8;
        this.listTop = this.headerY + this.f_96547_.f_92710_ + 6;
        this.listBottom = footerTop - 8;
        int viewport = this.listBottom - this.listTop;
        // The scroll range is the total row height minus the viewport. For example, 10 drafts at
        // 30 pixels with a 154-pixel viewport give 300 - 154 = 146; a list that fits gives 0.
        this.maxScroll = Math.max(0, this.drafts.size() * this.rowHeight - viewport);
        // Clamping here corrects scroll after rows are removed or the window shrinks, and resolves
        // the add button's MAX_VALUE.
        this.scroll = Math.max(0, Math.min(this.scroll, this.maxScroll));

        // Example with scroll 146, rowHeight 30 and a 154-pixel viewport: row 4 starts 26 pixels
        // above listTop and is skipped. Rows 5 to 9 start at listTop + 4 through listTop + 124,
        // and row 9 ends exactly at listBottom.
        for (int i = 0; i < this.drafts.size(); i++) {
            int y = this.listTop + i * this.rowHeight - this.scroll;
            // Only rows lying fully between listTop and listBottom get widgets, so none overlap
            // the column headers or footer buttons.
            if (y < this.listTop || y + this.rowHeight > this.listBottom) continue;
            addRowWidgets(i, y, left, right);
        }
    }

    /**
     * Builds a label from the key, with the translated enabled or disabled state passed as its
     * argument.
     */
    private Component toggleLabel(String key, boolean value) {
        return Component.m_237110_(key, Component.m_237115_(value ? "classmod.gui.state.enabled" : "classmod.gui.state.disabled"))
                .m_130938_(s -> s.m_131136_(false));
    }

    private void addRowWidgets(int index, int y, int left, int right) {
        RaceDraft d = this.drafts.get(index);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        // Rows are inset 8 pixels on each side. The render method derives the same widths from
        // contentLeft and contentRight, so the column headers line up with these boxes.
        int x = left + 8;
        int rw = right - left - 16;
        int removeW = 20;
        int rulesW = GuiLayout.clamp(62, 100, rw / 7);
        // Id, name and description share what remains after the 20-pixel remove button, the rules
        // button and their two gaps.
        int rowW = rw - removeW - rulesW - gap * 2;
        // With rowW 300 and gap 6: idW = clamp(54, 110, 60) = 60, nameW = clamp(80, 170, 100) =
        // 100, and descW = max(100, 300 - 160 - 12) = 128.
        int idW = clamp(54, 110, rowW / 5);
        int nameW = clamp(80, 170, rowW / 3);
        int descW = Math.max(100, rowW - idW - nameW - gap * 2);

        EditBox id = new EditBox(this.f_96547_, x, y, idW, controlH, Component.m_237119_());
        id.m_94199_(40);
        id.m_94144_(d.id);
        id.m_257771_(Component.m_237115_("classmod.side.admin.id_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(id);
        this.m_142416_(id);

        EditBox name = new EditBox(this.f_96547_, x + idW + gap, y, nameW, controlH, Component.m_237119_());
        name.m_94199_(80);
        name.m_94144_(d.displayName);
        name.m_257771_(Component.m_237115_("classmod.side.admin.name_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(name);
        this.m_142416_(name);

        EditBox desc = new EditBox(this.f_96547_, x + idW + nameW + gap * 2, y, descW, controlH, Component.m_237119_());
        desc.m_94199_(220);
        desc.m_94144_(d.description);
        desc.m_257771_(Component.m_237115_("classmod.side.admin.desc_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(desc);
        this.m_142416_(desc);

        // The index is captured per row; openRulesEditor checks it against the drafts again before
        // using it.
        this.m_142416_(new AnimatedButton(x + idW + nameW + descW + gap * 3, y, rulesW, controlH, Component.m_237115_("classmod.rules.button").m_130938_(s -> s.m_131136_(false)), btn -> openRulesEditor(index), 0xB86F3A));

        this.m_142416_(new AnimatedButton(x + idW + nameW + descW + gap * 3 + rulesW + gap, y, removeW, controlH, Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)), btn -> {
            // Edits are applied before removal so text in other rows survives. Removal shifts
            // later drafts down by one index, and the rebuild gives the rows new indexes to match.
            applyVisibleEdits();
            if (index >= 0 && index < this.drafts.size()) this.drafts.remove(index);
            refreshWidgets();
        }, 0xB86F3A));

        // Links the three boxes to their draft index for applyVisibleEdits.
        this.visibleRows.add(new RowWidgets(index, id, name, desc));
    }

    private void openRulesEditor(int index) {
        if (this.f_96541_ == null) return;
        // Edits are applied first so the id passed to the rules editor reflects what is typed in
        // the row.
        applyVisibleEdits();
        if (index < 0 || index >= this.drafts.size()) return;
        RaceDraft draft = this.drafts.get(index);
        this.f_96541_.m_91152_(new AccessRulesEditorScreen(
                this,
                Component.m_237115_("classmod.rules.editor.race").getString(),
                draft.id,
                draft.allowedClasses,
                draft.allowedSkills,
                (allowedClasses, allowedSkills) -> {
                    // The callback stores the returned lists only if the index still names a
                    // draft, then rebuilds the widgets.
                    if (index >= 0 && index < this.drafts.size()) {
                        RaceDraft d = this.drafts.get(index);
                        d.allowedClasses = allowedClasses;
                        d.allowedSkills = allowedSkills;
                    }
                    refreshWidgets();
                }
        ));
    }

    private void applyVisibleEdits() {
        // Stale rows whose index now lies outside the drafts are skipped. Ids pass through
        // sanitizeId as they are copied, so " #Elf " becomes "elf"; name and description are only
        // trimmed.
        for (RowWidgets row : this.visibleRows) {
            if (row.index < 0 || row.index >= this.drafts.size()) continue;
            RaceDraft d = this.drafts.get(row.index);
            d.id = sanitizeId(row.id.m_94155_());
            d.displayName = row.name.m_94155_().trim();
            d.description = row.desc.m_94155_().trim();
        }
    }

    private void saveToServer() {
        applyVisibleEdits();
        List<String> entries = new ArrayList<>();
        // Drafts whose sanitised id is blank are left out of the payload, so rows without an id
        // are not sent.
        for (RaceDraft d : this.drafts) {
            String id = sanitizeId(d.id);
            if (id.isBlank()) continue;
            // Pipes are removed from name and description because the pipe separates the five
            // fields. For example, "High|Elf" is sent as "HighElf".
            String name = d.displayName == null ? "" : d.displayName.replace("|", "").trim();
            String desc = d.description == null ? "" : d.description.replace("|", "").trim();
            String allowedClasses = sanitizeCsvList(d.allowedClasses);
            String allowedSkills = sanitizeCsvList(d.allowedSkills);
            // Field order matches fromEntry: id, name, description, allowed classes, allowed
            // skills.
            entries.add(id + "|" + name + "|" + desc + "|" + allowedClasses + "|" + allowedSkills);
        }
        // The three flags travel alongside the list. The drafts are left as they are, so the
        // screen stays editable after sending.
        ModNetwork.sendToServer(new AdminSaveRaceSettingsPacket(this.enabled, this.requiredBeforeClass, this.requiredBeforeSide, entries));
    }

    /**
     * Normalises a comma list by trimming and lowercasing each item and dropping empty ones. For
     * example, " Mage, ,WARRIOR " becomes "mage,warrior"; null or blank input gives an empty
     * string.
     */
    static String sanitizeCsvList(String raw) {
        if (raw == null || raw.isBlank()) return "";
        String[] parts = raw.split(",");
        List<String> tokens = new ArrayList<>();
        for (String p : parts) {
            String t = p == null ? "" : p.trim().toLowerCase(Locale.ROOT);
            if (!t.isBlank()) tokens.add(t);
        }
        return String.join(",", tokens);
    }


    /**
     * Trims, lowercases with Locale.ROOT and strips one leading "#", so "##Orc" becomes "#orc".
     * Null gives an empty string.
     */
    static String sanitizeId(String raw) {
        if (raw == null) return "";
        String v = raw.trim().toLowerCase(Locale.ROOT);
        if (v.startsWith("#")) v = v.substring(1);
        return v;
    }

    /**
     * Bounds value to the range min..max. If min exceeds max, the result is min.
     */
    private static int clamp(int min, int max, int value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each unit of delta moves the list 20 pixels, and a positive delta scrolls toward the
        // top. For example, scroll 50 with delta 1 gives 30; the double is truncated to int after
        // clamping.
        int newScroll = (int) Math.max(0, Math.min(this.maxScroll, this.scroll - delta * 20));
        // An unchanged position skips the rebuild, so the edit boxes are not recreated. The event
        // is reported as handled either way.
        if (newScroll == this.scroll) return true;
        applyVisibleEdits();
        this.scroll = newScroll;
        refreshWidgets();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = GuiTheme.currentAccent();
        int outerPad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        // The fade value min(1, screenTime * 2) reaches 1 after about ten ticks of 0.05.
        ClassMenuBackgroundRenderer.render(g, this.f_96543_, this.f_96544_, Math.min(1f, this.screenTime * 2f), this.screenTime, accent, mouseX, mouseY);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.help"), outerPad, GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + this.f_96547_.f_92710_ + 8, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.help_2"), outerPad, GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + this.f_96547_.f_92710_ * 2 + 10, 0xCBA579, false);

        // Mirrors addRowWidgets: contentWidth equals rw there, so each header's x position matches
        // its column of boxes.
        int contentLeft = outerPad + 8;
        int contentRight = this.f_96543_ - outerPad - 8;
        int contentWidth = contentRight - contentLeft;
        int removeW = 20;
        int rulesW = GuiLayout.clamp(62, 100, contentWidth / 7);
        int rowW = contentWidth - removeW - rulesW - gap * 2;
        int idW = clamp(54, 110, rowW / 5);
        int nameW = clamp(80, 170, rowW / 3);
        int descW = Math.max(100, rowW - idW - nameW - gap * 2);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.id"), contentLeft + 2, this.headerY, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.name"), contentLeft + idW + gap + 2, this.headerY, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.desc"), contentLeft + idW + nameW + gap * 2 + 2, this.headerY, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.rules"), contentLeft + idW + nameW + descW + gap * 3 + 2, this.headerY, 0xCBA579, false);

        // The panel is drawn before the superclass render call so the widgets appear over it. Its
        // top sits 4 pixels above listTop.
        GuiTheme.drawPanel(g, outerPad, this.listTop - 4, this.f_96543_ - outerPad * 2, this.listBottom - (this.listTop - 4), accent);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // The message is centred in the list area and sits at least 6 pixels below listTop.
        if (this.drafts.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("classmod.race.admin.empty"), this.f_96543_ / 2, this.listTop + Math.max(6, (this.listBottom - this.listTop) / 2 - 4), 0xCBA579);
        }
        // Input frames are drawn after the widgets, over the boxes of visible rows only.
        for (RowWidgets row : this.visibleRows) {
            GuiTheme.drawInput(g, row.id, accent);
            GuiTheme.drawInput(g, row.name, accent);
            GuiTheme.drawInput(g, row.desc, accent);
        }
        GuiPerformanceOverlay.render(this, g, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened this one; nothing is saved on the way.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    /**
     * index refers to the drafts as they were at the last rebuild.
     */
    private record RowWidgets(int index, EditBox id, EditBox name, EditBox desc) {}

    /**
     * Mutable per-race state. The constructor turns every null field into an empty string.
     */
    private static final class RaceDraft {
        private String id;
        private String displayName;
        private String description;
        private String allowedClasses;
        private String allowedSkills;

        private RaceDraft(String id, String displayName, String description, String allowedClasses, String allowedSkills) {
            this.id = id == null ? "" : id;
            this.displayName = displayName == null ? "" : displayName;
            this.description = description == null ? "" : description;
            this.allowedClasses = allowedClasses == null ? "" : allowedClasses;
            this.allowedSkills = allowedSkills == null ? "" : allowedSkills;
        }

        // Entry format: id|name|description|allowedClasses|allowedSkills
        private static RaceDraft fromEntry(String entry) {
            if (entry == null || entry.isBlank()) return null;
            // Limit -1 keeps trailing empty fields, so "elf|Elf|||" yields five parts. Shorter
            // entries such as "dwarf|Dwarf" get empty strings for the missing fields, and fields
            // after the fifth are ignored.
            String[] p = entry.split("\\|", -1);
            String id = p.length > 0 ? p[0] : "";
            String name = p.length > 1 ? p[1] : "";
            String desc = p.length > 2 ? p[2] : "";
            String allowedClasses = p.length > 3 ? p[3] : "";
            String allowedSkills = p.length > 4 ? p[4] : "";
            return new RaceDraft(id, name, desc, allowedClasses, allowedSkills);
        }
    }
}
