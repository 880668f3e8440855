/*
 * Edits a list of class restriction rules as one-entry drafts, one per screen row, and hands the
 * finished list to the caller's onSave consumer. The constructor splits each incoming rule into
 * drafts, and refreshWidgets rebuilds buttons and edit boxes for only the rows that fit the
 * scrolled viewport. Because the edit boxes are recreated on every rebuild, applyVisibleEdits must
 * copy their text back into the drafts before any scroll, add, remove, pick or save. Saving turns
 * each non-empty draft back into a single-entry rule and returns to the parent screen.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.data.ClassRestrictionAction;
import com.example.classmod.data.ClassRestrictionRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ClassRestrictionEditorScreen extends Screen {
    /**
     * Order used by nextAction when cycling a row's action button.
     */
    private static final ClassRestrictionAction[] ACTIONS = {
        ClassRestrictionAction.CRAFT_RESULT,
        ClassRestrictionAction.USE_ITEM,
        ClassRestrictionAction.INTERACT_BLOCK,
        ClassRestrictionAction.INTERACT_ENTITY
    };

    private final Screen parent;
    private final Consumer<List<ClassRestrictionRule>> onSave;
    /**
     * Hold the whole list being edited; the edit boxes only mirror the drafts that are currently
     * visible.
     */
    private final List<RuleDraft> drafts = new ArrayList<>();
    /**
     * Rebuilt on every refreshWidgets; each entry remembers which draft index its edit boxes
     * belong to.
     */
    private final List<VisibleRow> visibleRows = new ArrayList<>();

    private int scroll = 0;
    private int maxScroll = 0;
    /**
     * Advanced 0.05 per tick and used for the background fade-in and animation.
     */
    private float screenTime = 0f;
    private int listLeft = 16;
    private int listRight = 16;
    private boolean showGuide = false;

    public ClassRestrictionEditorScreen(Screen parent, List<ClassRestrictionRule> current, Consumer<List<ClassRestrictionRule>> onSave) {
        super(Component.m_237115_("classmod.admin.restrictions.title").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
        this.onSave = onSave;
        loadFromRules(current);
    }

    @Override
    protected void m_7856_() {
        // Unless the client player passes the level-2 permission check, any player present gets a
        // chat message and the screen closes right away.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("Class restrictions editor is available only for admins."));
            }
            // The close override below switches back to parent.
            m_7379_();
            return;
        }
        this.screenTime = 0f;
        // Saves any typed text from the old widgets before refreshWidgets discards them and builds
        // new ones.
        applyVisibleEdits();
        refreshWidgets();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The background fade uses min(1, screenTime * 2), so it is fully opaque after 10 ticks
        // (10 * 0.05 * 2 = 1).
        screenTime += 0.05f;
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AnimatedButton btn) {
                btn.tick(0.05f);
            }
        }
    }

    private void refreshWidgets() {
        // Clears every child widget, so the row widgets and the four bottom buttons are all
        // created again below.
        m_169413_();
        visibleRows.clear();

        int pad = GuiLayout.outerPad(f_96543_, f_96544_);
        listLeft = pad;
        listRight = f_96543_ - pad;
        int top = GuiLayout.subtitleY(f_96544_) + 28;
        int bottom = f_96544_ - 64;
        int rowHeight = 52;
        int viewportHeight = bottom - top;
        // For example, 5 drafts at 52 px each in a 200 px viewport give maxScroll = 260 - 200 =
        // 60; when the rows fit, it is 0.
        maxScroll = Math.max(0, drafts.size() * rowHeight - viewportHeight);
        // Clamps the scroll offset, which also turns the Integer.MAX_VALUE set by the add actions
        // into maxScroll, so the newest row scrolls into view.
        scroll = Math.max(0, Math.min(maxScroll, scroll));

        for (int i = 0; i < drafts.size(); i++) {
            int y = top + i * rowHeight - scroll;
            // Only rows lying fully inside the viewport get widgets, so none overlap the title or
            // the bottom buttons.
            if (y < top || y + rowHeight > bottom) {
                continue;
            }
            addVisibleRow(i, y);
        }

        int bottomY = f_96544_ - pad - 22;
        int bottomGap = GuiLayout.contentGap(f_96543_, f_96544_);
        // Four equal buttons, each 52 to 120 px wide; at width 400, pad 16 and gap 4 this gives
        // (400 - 32 - 12) / 4 = 89.
        int bottomBtnW = Math.max(52, Math.min(120, (f_96543_ - pad * 2 - bottomGap * 3) / 4));
        int totalBottomW = bottomBtnW * 4 + bottomGap * 3;
        // Centers the button strip, e.g. (400 - 368) / 2 = 16, but never closer than 8 px to the
        // left edge.
        int startX = Math.max(8, (f_96543_ - totalBottomW) / 2);

        m_142416_(new AnimatedButton(
            startX, bottomY, bottomBtnW, 20, Component.m_237115_("classmod.admin.restrictions.add").m_130938_(s -> s.m_131136_(false)),
            btn -> {
                applyVisibleEdits();
                drafts.add(new RuleDraft());
                scroll = Integer.MAX_VALUE;
                refreshWidgets();
                if (!visibleRows.isEmpty()) {
                    // Focuses the value box of the last visible row, which after scrolling to the
                    // end is the draft just added.
                    m_7522_(visibleRows.get(visibleRows.size() - 1).valueField);
                }
            }, 0xB86F3A
        ));

        m_142416_(new AnimatedButton(
            startX + bottomBtnW + bottomGap, bottomY, bottomBtnW, 20, Component.m_237115_("classmod.admin.restrictions.guide.button").m_130938_(s -> s.m_131136_(false)),
            btn -> showGuide = !showGuide, 0xB86F3A
        ));

        m_142416_(new AnimatedButton(
            startX + (bottomBtnW + bottomGap) * 2, bottomY, bottomBtnW, 20, Component.m_237115_("classmod.admin.save").m_130938_(s -> s.m_131136_(false)),
            btn -> saveAndClose(), 0xB86F3A
        ));

        m_142416_(new AnimatedButton(
            startX + (bottomBtnW + bottomGap) * 3, bottomY, bottomBtnW, 20, Component.m_237115_("gui.cancel").m_130938_(s -> s.m_131136_(false)),
            btn -> m_7379_(), 0xB86F3A
        ));
    }

    private void addVisibleRow(int index, int y) {
        RuleDraft draft = drafts.get(index);
        int x = listLeft + 8;
        // The action width is a fifth of the list width, clamped to 72..180, and the type width is
        // a sixth, clamped to 50..90; the value box takes what remains, but at least 40 px.
        int actionW = Math.min(180, Math.max(72, (listRight - listLeft) / 5));
        int typeW = Math.min(90, Math.max(50, (listRight - listLeft) / 6));
        int pickerW = 22;
        int gap = GuiLayout.contentGap(f_96543_, f_96544_);
        int rowInnerW = listRight - listLeft - 16;
        int valueW = Math.max(40, rowInnerW - actionW - typeW - pickerW - gap * 3);

        // Clicking changes the draft directly and relabels the button in place, with no widget
        // rebuild.
        AnimatedButton actionBtn = new AnimatedButton(
            x, y, actionW, 20, getActionLabel(draft.action),
            btn -> {
                draft.action = nextAction(draft.action);
                btn.m_93666_(getActionLabel(draft.action));
            }, 0xB86F3A
        );
        m_142416_(actionBtn);

        AnimatedButton typeBtn = new AnimatedButton(
            x + actionW + gap, y, typeW, 20, getMatchLabel(draft.matchType),
            btn -> {
                draft.matchType = draft.matchType.next();
                btn.m_93666_(getMatchLabel(draft.matchType));
            }, 0xB86F3A
        );
        m_142416_(typeBtn);

        EditBox valueField = new EditBox(this.f_96547_, x + actionW + typeW + gap * 2, y, valueW, 20, Component.m_237119_());
        valueField.m_94199_(200);
        valueField.m_94144_(draft.value);
        valueField.m_257771_(Component.m_237115_("classmod.admin.restrictions.value_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(valueField);
        m_142416_(valueField);

        AnimatedButton pickerBtn = new AnimatedButton(
            x + actionW + typeW + gap * 2 + valueW + gap, y, pickerW, 20, Component.m_237113_("...").m_130938_(s -> s.m_131136_(false)),
            btn -> openValuePicker(index), 0xB86F3A
        );
        m_142416_(pickerBtn);

        // Each row has two lines of 20 px: value controls at y and message controls 24 px lower,
        // inside the 52 px row height.
        int messageY = y + 24;
        int removeW = 18;
        int messageW = Math.max(40, rowInnerW - removeW - gap);
        EditBox messageField = new EditBox(this.f_96547_, x, messageY, messageW, 20, Component.m_237119_());
        messageField.m_94199_(200);
        messageField.m_94144_(draft.message);
        messageField.m_257771_(Component.m_237115_("classmod.admin.restrictions.message_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(messageField);
        m_142416_(messageField);

        AnimatedButton removeBtn = new AnimatedButton(
            x + messageW + gap, messageY, removeW, 20, Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)),
            btn -> {
                // Saves typed text first, because removing a draft shifts later indices and the
                // rebuild would otherwise lose unsaved edits.
                applyVisibleEdits();
                if (index >= 0 && index < drafts.size()) {
                    drafts.remove(index);
                }
                refreshWidgets();
            }, 0xB86F3A
        );
        m_142416_(removeBtn);

        visibleRows.add(new VisibleRow(index, valueField, messageField));
    }

    private void applyVisibleEdits() {
        for (VisibleRow row : visibleRows) {
            // Skips rows whose index has fallen outside the draft list.
            if (row.index < 0 || row.index >= drafts.size()) {
                continue;
            }
            RuleDraft draft = drafts.get(row.index);
            // The value is trimmed here, but the message is kept exactly as typed.
            draft.value = row.valueField.m_94155_().trim();
            draft.message = row.messageField.m_94155_();
        }
    }

    private void openValuePicker(int index) {
        applyVisibleEdits();
        if (this.f_96541_ == null || index < 0 || index >= drafts.size()) {
            return;
        }
        RuleDraft draft = drafts.get(index);
        if (draft.matchType != MatchType.ID) {
            if (this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("Picker works for ID match type only."));
            }
            return;
        }

        // Clearing the rows stops a later applyVisibleEdits, such as the one in the setup method,
        // from copying the stale edit-box text over the id the picker writes into the draft.
        visibleRows.clear();
        String currentValue = draft.value == null ? "" : draft.value;
        // The picker is chosen by the row's action: block actions open the block picker, entity
        // actions the mob entity picker, and the craft and use-item actions the item picker.
        if (draft.action == ClassRestrictionAction.INTERACT_BLOCK) {
            this.f_96541_.m_91152_(new BlockPickerScreen(this, currentValue, selectedId -> {
                // Checks the index again when the callback runs, since the draft list can differ
                // by then.
                if (index >= 0 && index < drafts.size()) {
                    drafts.get(index).value = selectedId;
                }
            }, this::refreshWidgets));
        } else if (draft.action == ClassRestrictionAction.INTERACT_ENTITY) {
            this.f_96541_.m_91152_(new MobEntityPickerScreen(this, selectedId -> {
                if (index >= 0 && index < drafts.size()) {
                    drafts.get(index).value = selectedId;
                }
            }, this::refreshWidgets));
        } else {
            this.f_96541_.m_91152_(new ItemPickerScreen(this, currentValue, selectedId -> {
                if (index >= 0 && index < drafts.size()) {
                    drafts.get(index).value = selectedId;
                }
            }, this::refreshWidgets));
        }
    }

    private void saveAndClose() {
        applyVisibleEdits();
        List<ClassRestrictionRule> rules = new ArrayList<>();
        // Drafts with a blank value give null from toRule and are left out, so the saved list can
        // be shorter than the number of rows.
        for (RuleDraft d : drafts) {
            ClassRestrictionRule rule = d.toRule();
            if (rule != null) {
                rules.add(rule);
            }
        }
        onSave.accept(rules);
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            // Closing discards unsaved drafts and returns to parent without calling onSave.
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each scroll step moves 18 px, clamped to 0..maxScroll; e.g. delta 1 at scroll 30 gives
        // 12.
        int newScroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta * 18));
        // If the clamped offset does not change, the event is still consumed but the widgets are
        // not rebuilt.
        if (newScroll == scroll) return true;
        applyVisibleEdits();
        scroll = newScroll;
        refreshWidgets();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, f_96543_, f_96544_, Math.min(1f, screenTime * 2f), screenTime + partialTick * 0.05f, accent, mouseX, mouseY);

        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, GuiLayout.titleY(f_96541_, f_96544_), 0xF0E0CC);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("classmod.admin.restrictions.help"), 16, 34, 0xCBA579, false);
        guiGraphics.m_280056_(f_96547_, "ID mode: use ... button to pick item/block/entity", 16, 45, 0x9E8060, false);

        // The panel starts 4 px above the first row's top (subtitleY + 28 in refreshWidgets),
        // framing the rows with a small margin.
        int top = GuiLayout.subtitleY(f_96544_) + 24;
        int bottom = f_96544_ - 64;
        GuiTheme.drawPanel(guiGraphics, listLeft, top, listRight - listLeft, bottom - top, accent);
        guiGraphics.m_280509_(listLeft + 8, top + 8, listRight - 8, top + 9, GuiTheme.withAlpha(120, GuiTheme.borderFrom(accent)));

        guiGraphics.m_280056_(f_96547_, "Action", listLeft + 14, top + 13, 0xCBA579, false);
        guiGraphics.m_280056_(f_96547_, "Type", listLeft + Math.min(150, (listRight - listLeft) / 2), top + 13, 0xCBA579, false);
        guiGraphics.m_280056_(f_96547_, this.f_96547_.m_92834_("Value (ID / tag / prefix) / Message", listRight - listLeft - 20), listLeft + 14, top + 25, 0xCBA579, false);

        int rowHeight = 52;
        for (VisibleRow row : visibleRows) {
            int i = row.index;
            // The row's vertical position comes from its value box, so the backgrounds follow
            // whatever layout refreshWidgets produced.
            int y = row.valueField.m_252907_();
            int y2 = y + rowHeight - 4;
            // The row background spans y - 2 to y + 48, covering both lines of the 52 px row minus
            // a gap.
            guiGraphics.m_280509_(listLeft + 4, y - 2, listRight - 4, y2, GuiTheme.withAlpha(70, 0x211915));
            guiGraphics.m_280509_(listLeft + 4, y - 2, listLeft + 6, y2, GuiTheme.withAlpha(120, GuiTheme.borderFrom(accent)));
            guiGraphics.m_280056_(f_96547_, "#" + (i + 1), listRight - 28, y + 6, 0x9E8060, false);
        }

        for (VisibleRow row : visibleRows) {
            GuiTheme.drawInput(guiGraphics, row.valueField, accent);
            GuiTheme.drawInput(guiGraphics, row.messageField, accent);
        }

        // The widgets are drawn after the row backgrounds so they appear on top, and the guide is
        // drawn after the widgets so it covers them.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        if (showGuide) {
            renderGuide(guiGraphics, accent);
        }
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    private void renderGuide(GuiGraphics guiGraphics, int accent) {
        int pad = GuiLayout.outerPad(f_96543_, f_96544_);
        // The guide panel is the screen width minus padding, clamped to 160..620, and the screen
        // height minus padding, clamped to 120..240, centered on screen.
        int panelW = Math.max(160, Math.min(620, f_96543_ - pad * 2));
        int panelH = Math.max(120, Math.min(240, f_96544_ - pad * 2));
        int panelX = (f_96543_ - panelW) / 2;
        int panelY = (f_96544_ - panelH) / 2;
        GuiTheme.drawPanel(guiGraphics, panelX, panelY, panelW, panelH, accent);

        int tx = panelX + 12;
        int ty = panelY + 10;
        int maxW = panelW - 24;
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("classmod.admin.restrictions.guide.title"), tx, ty, 0xF0E0CC, false);
        ty += 16;
        for (int i = 1; i <= 7; i++) {
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237115_("classmod.admin.restrictions.guide.line" + i), maxW)) {
                guiGraphics.m_280649_(f_96547_, line, tx, ty, 0xCBA579, false);
                ty += 10;
                if (ty > panelY + panelH - 24) return;
            }
            ty += 2;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 290) { // F1
            showGuide = !showGuide;
            return true;
        }
        if (m_96637_() && keyCode == 83) { // Ctrl+S
            saveAndClose();
            return true;
        }
        if (keyCode == 260) { // Insert
            // Does the same as the add button, except that no edit box gets focus.
            applyVisibleEdits();
            drafts.add(new RuleDraft());
            scroll = Integer.MAX_VALUE;
            refreshWidgets();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Each id, prefix or tag becomes its own draft with the rule's action and message. All lists
     * are read, in the order ids, prefixes, tags. A rule with all three empty
     * becomes an empty ID draft, which toRule drops on save.
     */
    private void loadFromRules(List<ClassRestrictionRule> current) {
        drafts.clear();
        if (current == null) return;
        // For example, a rule with two ids and one tag becomes three drafts, and saving later
        // gives three single-entry rules rather than the original combined one.
        for (ClassRestrictionRule rule : current) {
            if (!rule.getIds().isEmpty()) {
                for (String id : rule.getIds()) {
                    drafts.add(new RuleDraft(rule.getAction(), MatchType.ID, id, rule.getDenyMessage()));
                }
            }
            if (!rule.getIdPrefixes().isEmpty()) {
                for (String p : rule.getIdPrefixes()) {
                    drafts.add(new RuleDraft(rule.getAction(), MatchType.PREFIX, p, rule.getDenyMessage()));
                }
            }
            if (!rule.getTags().isEmpty()) {
                for (String t : rule.getTags()) {
                    drafts.add(new RuleDraft(rule.getAction(), MatchType.TAG, t, rule.getDenyMessage()));
                }
            }
            if (rule.getIds().isEmpty() && rule.getIdPrefixes().isEmpty() && rule.getTags().isEmpty()) {
                drafts.add(new RuleDraft(rule.getAction(), MatchType.ID, "", rule.getDenyMessage()));
            }
        }
    }

    /**
     * An action not found in ACTIONS leaves idx at 0, so the next action is USE_ITEM;
     * INTERACT_ENTITY wraps around to CRAFT_RESULT.
     */
    private static ClassRestrictionAction nextAction(ClassRestrictionAction current) {
        int idx = 0;
        for (int i = 0; i < ACTIONS.length; i++) {
            if (ACTIONS[i] == current) {
                idx = i;
                break;
            }
        }
        return ACTIONS[(idx + 1) % ACTIONS.length];
    }

    /**
     * Any action other than the three tested ones is labelled as a block interaction.
     */
    private Component getActionLabel(ClassRestrictionAction action) {
        if (action == ClassRestrictionAction.CRAFT_RESULT) return Component.m_237115_("classmod.restriction.action.craft");
        if (action == ClassRestrictionAction.USE_ITEM) return Component.m_237115_("classmod.restriction.action.use_item");
        return action == ClassRestrictionAction.INTERACT_ENTITY
            ? Component.m_237115_("classmod.restriction.action.interact_entity")
            : Component.m_237115_("classmod.restriction.action.interact_block");
    }

    private Component getMatchLabel(MatchType type) {
        return switch (type) {
            case ID -> Component.m_237115_("classmod.admin.restrictions.match.id");
            case PREFIX -> Component.m_237115_("classmod.admin.restrictions.match.prefix");
            case TAG -> Component.m_237115_("classmod.admin.restrictions.match.tag");
        };
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private enum MatchType {
        ID, PREFIX, TAG;

        /**
         * Cycles ID, then PREFIX, then TAG, then back to ID, matching the type button's click
         * order.
         */
        MatchType next() {
            return switch (this) {
                case ID -> PREFIX;
                case PREFIX -> TAG;
                case TAG -> ID;
            };
        }
    }

    /**
     * Mutable editing state for one rule entry; the no-argument constructor gives a USE_ITEM, ID
     * draft with empty value and message.
     */
    private static class RuleDraft {
        private ClassRestrictionAction action = ClassRestrictionAction.USE_ITEM;
        private MatchType matchType = MatchType.ID;
        private String value = "";
        private String message = "";

        RuleDraft() {}

        /**
         * Null arguments fall back to USE_ITEM, ID and empty strings, so toRule and the edit boxes
         * never see nulls.
         */
        RuleDraft(ClassRestrictionAction action, MatchType matchType, String value, String message) {
            this.action = action == null ? ClassRestrictionAction.USE_ITEM : action;
            this.matchType = matchType == null ? MatchType.ID : matchType;
            this.value = value == null ? "" : value;
            this.message = message == null ? "" : message;
        }

        /**
         * Builds a rule with exactly one entry in the list chosen by matchType; only prefixes are
         * lower-cased with Locale.ROOT, while ids and tags are kept as typed after trimming.
         */
        ClassRestrictionRule toRule() {
            String v = value == null ? "" : value.trim();
            if (v.isEmpty()) return null;
            return switch (matchType) {
                case ID -> new ClassRestrictionRule(action, List.of(v), List.of(), List.of(), message);
                case PREFIX -> new ClassRestrictionRule(action, List.of(), List.of(v.toLowerCase(Locale.ROOT)), List.of(), message);
                case TAG -> new ClassRestrictionRule(action, List.of(), List.of(), List.of(v), message);
            };
        }
    }

    /**
     * Links one row's edit boxes to its draft index so applyVisibleEdits knows where to write
     * their text.
     */
    private static class VisibleRow {
        private final int index;
        private final EditBox valueField;
        private final EditBox messageField;

        private VisibleRow(int index, EditBox valueField, EditBox messageField) {
            this.index = index;
            this.valueField = valueField;
            this.messageField = messageField;
        }
    }
}
