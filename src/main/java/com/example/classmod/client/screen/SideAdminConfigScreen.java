package com.example.classmod.client.screen;

import com.example.classmod.client.ClientSideSettingsData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.AdminReloadSideSettingsPacket;
import com.example.classmod.network.AdminRequestSideSettingsPacket;
import com.example.classmod.network.AdminSaveSideSettingsPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Admin editor for side entries, the side twin of RaceAdminConfigScreen. Edits live in drafts, and
 * the widgets are rebuilt from them after every change. Only rows inside the list viewport get
 * widgets. The drafts are loaded from ClientSideSettingsData, and loaded again whenever the server
 * sends new side settings (the reply to the request sent on open, or the broadcast after a save
 * or a reload from disk).
 */
public class SideAdminConfigScreen extends Screen {
    private final Screen parent;
    private final List<SideDraft> drafts = new ArrayList<>();
    private final List<RowWidgets> visibleRows = new ArrayList<>();

    private boolean enabled = true;
    private boolean requiredBeforeClass = true;
    private int scroll = 0;
    private int maxScroll = 0;
    private int listTop = 66;
    private int listBottom = 220;
    private int rowHeight = 30;
    private int headerY = 66;
    private float screenTime = 0f;
    private boolean requestSent = false;
    /**
     * The client cache as it was when the drafts were last loaded from it. A different cache on a
     * later tick means the server sent new settings.
     */
    private CacheState loadedState = null;

    public SideAdminConfigScreen(Screen parent) {
        super(Component.m_237115_("classmod.side.admin.config.title").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        this.screenTime = 0f;
        // Request and cache load happen once, so later re-inits (resize, return from the rules
        // editor) keep unsaved drafts. A reply arriving after the load is picked up by the tick.
        if (!this.requestSent) {
            this.requestSent = true;
            ModNetwork.sendToServer(new AdminRequestSideSettingsPacket());
        }
        if (this.loadedState == null) {
            reloadFromClientCache();
        }
        applyVisibleEdits();
        refreshWidgets();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // 0.05 per tick is 1.0 per second at 20 ticks/s.
        this.screenTime += 0.05f;
        // New settings from the server replace the drafts, so the screen shows the stored state.
        if (!CacheState.current().equals(this.loadedState)) {
            reloadFromClientCache();
            refreshWidgets();
        }
        for (var child : this.m_6702_()) {
            if (child instanceof AnimatedButton b) {
                b.tick(0.05f);
            }
        }
    }

    private void reloadFromClientCache() {
        this.loadedState = CacheState.current();
        this.enabled = this.loadedState.enabled();
        this.requiredBeforeClass = this.loadedState.requiredBeforeClass();
        this.drafts.clear();
        for (String entry : this.loadedState.entries()) {
            SideDraft d = SideDraft.fromEntry(entry);
            if (d != null) this.drafts.add(d);
        }
        // The server's two default sides are shown when the cache has no usable entries, as the
        // server stores them in that case too.
        if (this.drafts.isEmpty()) {
            drafts.add(new SideDraft("alliance", "Alliance", "Lawful kingdom faction", "classmod:textures/gui/sides/alliance.png", "", ""));
            drafts.add(new SideDraft("horde", "Horde", "Free clans and raiders", "classmod:textures/gui/sides/horde.png", "", ""));
        }
    }

    private void refreshWidgets() {
        // Clears every widget, so any text still only in edit boxes is lost. That is why every
        // button calls applyVisibleEdits before refreshWidgets.
        this.m_169413_();
        this.visibleRows.clear();

        int outerPad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int uiGap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        this.rowHeight = GuiLayout.clamp(28, 44, controlH + 10);

        int left = outerPad;
        int right = this.f_96543_ - outerPad;
        int controlsY = GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + uiGap + 2;
        int controlsWidth = right - outerPad;
        int halfW = (controlsWidth - uiGap) / 2;
        int accent = GuiTheme.currentAccent();

        this.m_142416_(new AnimatedButton(outerPad, controlsY, halfW, controlH, toggleLabel("classmod.side.admin.toggle", this.enabled), btn -> {
            applyVisibleEdits();
            this.enabled = !this.enabled;
            refreshWidgets();
        }, accent));
        this.m_142416_(new AnimatedButton(outerPad + halfW + uiGap, controlsY, halfW, controlH, toggleLabel("classmod.side.admin.require_class", this.requiredBeforeClass), btn -> {
            applyVisibleEdits();
            this.requiredBeforeClass = !this.requiredBeforeClass;
            refreshWidgets();
        }, accent));
        int controlsBottomY = controlsY + controlH;

        int footerH = controlH * 2 + uiGap;
        int footerTop = this.f_96544_ - outerPad - footerH;
        int bwRow1 = (controlsWidth - uiGap * 2) / 3;
        int bwRow2 = (controlsWidth - uiGap) / 2;

        this.m_142416_(new AnimatedButton(outerPad, footerTop, bwRow1, controlH, Component.m_237115_("classmod.side.admin.add").m_130938_(s -> s.m_131136_(false)), btn -> {
            applyVisibleEdits();
            this.drafts.add(new SideDraft("", "", "", "", "", ""));
            // Past the end on purpose: the clamp below turns it into maxScroll, so the new row is
            // scrolled into view.
            this.scroll = Integer.MAX_VALUE;
            refreshWidgets();
        }, accent));
        this.m_142416_(new AnimatedButton(outerPad + bwRow1 + uiGap, footerTop, bwRow1, controlH, Component.m_237115_("classmod.admin.save").m_130938_(s -> s.m_131136_(false)), btn -> saveToServer(), accent));
        // Reload asks the server to read sides.json again. Its broadcast replaces the drafts on a
        // later tick; until then the drafts fall back to the last settings the server sent.
        this.m_142416_(new AnimatedButton(outerPad + (bwRow1 + uiGap) * 2, footerTop, bwRow1, controlH, Component.m_237115_("classmod.admin.reload").m_130938_(s -> s.m_131136_(false)), btn -> {
            ModNetwork.sendToServer(new AdminReloadSideSettingsPacket());
            reloadFromClientCache();
            refreshWidgets();
        }, accent));
        // Sync throws away unsaved drafts and asks the server for its current settings.
        this.m_142416_(new AnimatedButton(outerPad, footerTop + controlH + uiGap, bwRow2, controlH, Component.m_237115_("classmod.side.admin.sync").m_130938_(s -> s.m_131136_(false)), btn -> {
            ModNetwork.sendToServer(new AdminRequestSideSettingsPacket());
            reloadFromClientCache();
            refreshWidgets();
        }, accent));
        this.m_142416_(new AnimatedButton(outerPad + bwRow2 + uiGap, footerTop + controlH + uiGap, bwRow2, controlH, Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)), btn -> m_7379_(), accent));

        this.headerY = controlsBottomY + uiGap + 8;
        this.listTop = this.headerY + this.f_96547_.f_92710_ + 6;
        this.listBottom = footerTop - 8;
        int viewport = this.listBottom - this.listTop;
        this.maxScroll = Math.max(0, this.drafts.size() * this.rowHeight - viewport);
        this.scroll = Math.max(0, Math.min(this.scroll, this.maxScroll));

        // Only rows lying fully between listTop and listBottom get widgets.
        for (int i = 0; i < this.drafts.size(); i++) {
            int y = this.listTop + i * this.rowHeight - this.scroll;
            if (y < this.listTop || y + this.rowHeight > this.listBottom) continue;
            addRowWidgets(i, y, left, right);
        }
    }

    private Component toggleLabel(String key, boolean value) {
        return Component.m_237110_(key, Component.m_237115_(value ? "classmod.gui.state.enabled" : "classmod.gui.state.disabled"))
                .m_130938_(s -> s.m_131136_(false));
    }

    private void addRowWidgets(int index, int y, int left, int right) {
        SideDraft d = this.drafts.get(index);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int x = left + 8;
        Columns c = Columns.of(right - left - 16, gap);

        // Each limit is set before the value, because a value longer than the current limit is
        // cut to it.
        EditBox id = new EditBox(this.f_96547_, x, y, c.idW, controlH, Component.m_237119_());
        id.m_94199_(40);
        id.m_94144_(d.id);
        id.m_257771_(Component.m_237115_("classmod.side.admin.id_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(id);
        this.m_142416_(id);

        EditBox name = new EditBox(this.f_96547_, x + c.nameX(), y, c.nameW, controlH, Component.m_237119_());
        name.m_94199_(80);
        name.m_94144_(d.displayName);
        name.m_257771_(Component.m_237115_("classmod.side.admin.name_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(name);
        this.m_142416_(name);

        EditBox desc = new EditBox(this.f_96547_, x + c.descX(), y, c.descW, controlH, Component.m_237119_());
        desc.m_94199_(220);
        desc.m_94144_(d.description);
        desc.m_257771_(Component.m_237115_("classmod.side.admin.desc_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(desc);
        this.m_142416_(desc);

        EditBox texture = new EditBox(this.f_96547_, x + c.textureX(), y, c.textureW, controlH, Component.m_237119_());
        texture.m_94199_(256);
        texture.m_94144_(d.texture);
        texture.m_257771_(Component.m_237115_("classmod.side.admin.texture_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(texture);
        this.m_142416_(texture);

        // The index is captured at build time and stays valid only until the draft list changes.
        this.m_142416_(new AnimatedButton(x + c.rulesX(), y, c.rulesW, controlH, Component.m_237115_("classmod.rules.button").m_130938_(s -> s.m_131136_(false)), btn -> openRulesEditor(index), 0xB86F3A));

        this.m_142416_(new AnimatedButton(x + c.removeX(), y, Columns.REMOVE_W, controlH, Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)), btn -> {
            applyVisibleEdits();
            if (index >= 0 && index < this.drafts.size()) this.drafts.remove(index);
            refreshWidgets();
        }, 0xB86F3A));

        this.visibleRows.add(new RowWidgets(index, id, name, desc, texture));
    }

    private void openRulesEditor(int index) {
        if (this.f_96541_ == null) return;
        applyVisibleEdits();
        if (index < 0 || index >= this.drafts.size()) return;
        SideDraft draft = this.drafts.get(index);
        this.f_96541_.m_91152_(new AccessRulesEditorScreen(
                this,
                Component.m_237115_("classmod.rules.editor.side").getString(),
                draft.id,
                draft.allowedClasses,
                draft.allowedSkills,
                (allowedClasses, allowedSkills) -> {
                    // The draft list may have changed while the editor was open.
                    if (index >= 0 && index < this.drafts.size()) {
                        SideDraft d = this.drafts.get(index);
                        d.allowedClasses = allowedClasses;
                        d.allowedSkills = allowedSkills;
                    }
                    refreshWidgets();
                }
        ));
    }

    /**
     * Copies the rows that currently have widgets back into their drafts. Off-screen drafts keep
     * the values they had when last visible.
     */
    private void applyVisibleEdits() {
        for (RowWidgets row : this.visibleRows) {
            if (row.index < 0 || row.index >= this.drafts.size()) continue;
            SideDraft d = this.drafts.get(row.index);
            d.id = RaceAdminConfigScreen.sanitizeId(row.id.m_94155_());
            d.displayName = row.name.m_94155_().trim();
            d.description = row.desc.m_94155_().trim();
            d.texture = row.texture.m_94155_().trim();
        }
    }

    /**
     * Sends every draft with an id as id|name|description|texture|allowedClassIds|allowedSkillIds,
     * the format SideSettingsManager and SideSelectionScreen read.
     */
    private void saveToServer() {
        applyVisibleEdits();
        List<String> entries = new ArrayList<>();
        for (SideDraft d : this.drafts) {
            String id = RaceAdminConfigScreen.sanitizeId(d.id);
            // Rows with a blank id, such as a freshly added row, are left out of the save.
            if (id.isBlank()) continue;
            entries.add(id + "|" + field(d.displayName) + "|" + field(d.description) + "|" + field(d.texture)
                    + "|" + RaceAdminConfigScreen.sanitizeCsvList(d.allowedClasses)
                    + "|" + RaceAdminConfigScreen.sanitizeCsvList(d.allowedSkills));
        }
        ModNetwork.sendToServer(new AdminSaveSideSettingsPacket(this.enabled, this.requiredBeforeClass, entries));
    }

    /** Trims a free-text field and drops the '|' entry separator from it. */
    private static String field(String raw) {
        return raw == null ? "" : raw.replace("|", "").trim();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step moves 20 px; wheel up lowers scroll.
        int newScroll = (int) Math.max(0, Math.min(this.maxScroll, this.scroll - delta * 20));
        if (newScroll == this.scroll) return true;
        // Edits are saved before the rebuild, or typed text in rows scrolling away would be lost.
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
        ClassMenuBackgroundRenderer.render(g, this.f_96543_, this.f_96544_, Math.min(1f, this.screenTime * 2f), this.screenTime, accent, mouseX, mouseY);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);

        int contentLeft = outerPad + 8;
        // Same column split as addRowWidgets, so headers line up with the boxes.
        Columns c = Columns.of(this.f_96543_ - outerPad * 2 - 16, gap);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.id"), contentLeft + 2, this.headerY, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.name"), contentLeft + c.nameX() + 2, this.headerY, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.desc"), contentLeft + c.descX() + 2, this.headerY, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.side.admin.column.texture"), contentLeft + c.textureX() + 2, this.headerY, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.race.admin.column.rules"), contentLeft + c.rulesX() + 2, this.headerY, 0xCBA579, false);

        // The panel is drawn before the widgets so the rows sit on top of it.
        GuiTheme.drawPanel(g, outerPad, this.listTop - 4, this.f_96543_ - outerPad * 2, this.listBottom - (this.listTop - 4), accent);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (this.drafts.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("classmod.side.admin.empty"), this.f_96543_ / 2, this.listTop + Math.max(6, (this.listBottom - this.listTop) / 2 - 4), 0xCBA579);
        }
        for (RowWidgets row : this.visibleRows) {
            GuiTheme.drawInput(g, row.id, accent);
            GuiTheme.drawInput(g, row.name, accent);
            GuiTheme.drawInput(g, row.desc, accent);
            GuiTheme.drawInput(g, row.texture, accent);
        }
        GuiPerformanceOverlay.render(this, g, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private record RowWidgets(int index, EditBox id, EditBox name, EditBox desc, EditBox texture) {}

    /**
     * Column widths of a row of the given width: id, name, description, texture, rules and remove,
     * separated by gap. Positions are offsets from the row's left edge.
     */
    private record Columns(int gap, int idW, int nameW, int descW, int textureW, int rulesW) {
        private static final int REMOVE_W = 20;

        /**
         * For example, a row of 391 px with gap 4 gives rules 62, id 60, name 75, texture 60 and
         * description 94.
         */
        private static Columns of(int rowWidth, int gap) {
            int rulesW = GuiLayout.clamp(62, 100, rowWidth / 7);
            int rest = rowWidth - REMOVE_W - rulesW - gap * 2;
            int idW = GuiLayout.clamp(54, 110, rest / 5);
            int nameW = GuiLayout.clamp(70, 150, rest / 4);
            int textureW = GuiLayout.clamp(60, 150, rest / 5);
            // The description takes what is left, never under 60 px.
            int descW = Math.max(60, rest - idW - nameW - textureW - gap * 3);
            return new Columns(gap, idW, nameW, descW, textureW, rulesW);
        }

        private int nameX() {
            return idW + gap;
        }

        private int descX() {
            return nameX() + nameW + gap;
        }

        private int textureX() {
            return descX() + descW + gap;
        }

        private int rulesX() {
            return textureX() + textureW + gap;
        }

        private int removeX() {
            return rulesX() + rulesW + gap;
        }
    }

    /**
     * The client's side settings at one moment, compared tick by tick to notice new settings.
     */
    private record CacheState(boolean enabled, boolean requiredBeforeClass, List<String> entries) {
        private static CacheState current() {
            return new CacheState(ClientSideSettingsData.isEnabled(),
                    ClientSideSettingsData.isRequireBeforeClassSelection(),
                    ClientSideSettingsData.getEntries());
        }
    }

    /**
     * One editable side. The constructor maps null fields to "".
     */
    private static final class SideDraft {
        private String id;
        private String displayName;
        private String description;
        private String texture;
        private String allowedClasses;
        private String allowedSkills;

        private SideDraft(String id, String displayName, String description, String texture, String allowedClasses, String allowedSkills) {
            this.id = id == null ? "" : id;
            this.displayName = displayName == null ? "" : displayName;
            this.description = description == null ? "" : description;
            this.texture = texture == null ? "" : texture;
            this.allowedClasses = allowedClasses == null ? "" : allowedClasses;
            this.allowedSkills = allowedSkills == null ? "" : allowedSkills;
        }

        /**
         * Parses id|name|description|texture|allowedClassIds|allowedSkillIds. Missing fields
         * default to "", so "horde" alone is accepted; a blank entry gives null.
         */
        private static SideDraft fromEntry(String entry) {
            if (entry == null || entry.isBlank()) return null;
            String[] p = entry.split("\\|", -1);
            return new SideDraft(
                    p.length > 0 ? RaceAdminConfigScreen.sanitizeId(p[0]) : "",
                    p.length > 1 ? p[1] : "",
                    p.length > 2 ? p[2] : "",
                    p.length > 3 ? p[3] : "",
                    p.length > 4 ? p[4] : "",
                    p.length > 5 ? p[5] : "");
        }
    }
}
