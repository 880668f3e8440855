/*
 * A client-side console screen where commands are typed into one input field, collected into a
 * queue, and sent to the server as a single newline-joined script through ModNetwork and
 * ExecuteIngameScriptPacket. As the text changes, a suggestion list is rebuilt from fixed command
 * templates, target selectors, online player names and the mob-effect and item registries, and
 * Tab, the arrow keys or a click writes the chosen entry into the field. All placement comes from
 * the panel rectangle set up when the screen is built, so recalcLayout must run before any widget
 * or hit test reads the derived fields. The render, key, click and scroll handlers share the
 * queue, the suggestion list, their selection indices and their scroll offsets. Each tick advances
 * an animation clock, catches text changes that reached the field without a typed character, and
 * enables or disables the queue scroll buttons.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.ExecuteIngameScriptPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ScriptConsoleScreen extends Screen {
    private static final int NETWORK_MAX_SCRIPT_LENGTH = 32767;
    private EditBox scriptField;
    /**
     * Queued commands are stored without a leading slash and trimmed; the slash is added back only
     * when a row is drawn.
     */
    private final List<String> queue = new ArrayList<>();
    private final List<String> suggestions = new ArrayList<>();
    /**
     * Index into suggestions, or -1 when nothing is highlighted; restoreSelection resets it to 0
     * whenever the list is non-empty.
     */
    private int selectedSuggestion = -1;
    /**
     * Index of the first suggestion row shown, counted in entries rather than pixels.
     */
    private int suggestionScroll = 0;
    /**
     * The normalized field text used for the last rebuild; tick compares against it so the list is
     * rebuilt only when the text really changed.
     */
    private String lastSuggestionInput = "";
    /**
     * Queue scroll is measured in pixels, so it can stop part-way through a row; it stays within 0
     * to maxQueueScroll.
     */
    private int queueScroll = 0;
    private int selectedQueueIndex = -1;
    /**
     * Grows by 0.05 per tick, so at 20 ticks a second it counts real seconds; it drives the
     * fade-in and the background animation.
     */
    private float screenTimeSeconds = 0.0F;

    /**
     * Layout rectangles are derived from the screen size during setup and read by rendering and by
     * the mouse hit tests.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int queueY;
    private int queueH;
    private int queueRowH;
    private int maxQueueScroll;
    private int suggestionsX;
    private int suggestionsY;
    private int suggestionsW;
    private int suggestionsH;
    private int buttonsY;
    private int footerY;
    private AnimatedButton queueUpButton;
    private AnimatedButton queueDownButton;

    private static final int SUGGESTION_ROW_H = 14;
    private static final int SUGGESTION_MAX_ROWS = 4;
    private static final int QUEUE_SCROLLBAR_W = 8;
    /**
     * Shown in full when the field is blank; otherwise each entry stays only if it starts with the
     * input or contains the last typed token.
     */
    private static final List<String> ROOT_COMMAND_SUGGESTIONS = List.of(
            "effect give @p minecraft:speed 60 0 true",
            "effect clear @p minecraft:speed",
            "give @p minecraft:stone 64",
            "tp @p 0 80 0",
            "gamemode creative @p",
            "time set day",
            "weather clear",
            "summon minecraft:zombie ~ ~ ~"
    );
    private static final List<String> TARGET_SELECTORS = List.of("@s", "@p", "@a", "@r", "@e");

    public ScriptConsoleScreen() {
        super(Component.m_237115_("classmod.script.title").m_130938_(style -> style.m_131136_(false)));
    }

    @Override
    protected void m_7856_() {
        // The panel leaves an 18 px margin on each side but is kept between 220 and 860 px wide;
        // for a 480 px wide screen this gives 444.
        this.panelW = Math.max(220, Math.min(860, this.f_96543_ - 36));
        this.panelH = Math.max(240, Math.min(430, this.f_96544_ - 54));
        this.panelX = (this.f_96543_ - this.panelW) / 2;
        this.panelY = (this.f_96544_ - this.panelH) / 2;
        // Queue row height follows the screen height, one row per 27 px of height, held within the
        // 18 to 24 range.
        this.queueRowH = GuiLayout.clamp(18, 24, this.f_96544_ / 27);
        recalcLayout();

        // Setup can run again, for example after a resize, and builds a new field; the old text is
        // read first so it carries over.
        String previousScript = this.scriptField == null ? "" : this.scriptField.m_94155_();
        this.scriptField = new EditBox(this.f_96547_, this.panelX + 14, this.panelY + 52, this.panelW - 28, 22,
                Component.m_237115_("classmod.script.hint").m_130938_(style -> style.m_131136_(false)));
        this.scriptField.m_94199_(8000);
        this.scriptField.m_94144_(previousScript);
        this.scriptField.m_257771_(Component.m_237115_("classmod.script.hint").m_130938_(style -> style.m_131136_(false)));
        GuiTheme.styleEditBox(this.scriptField);
        this.m_142416_(this.scriptField);
        this.m_7522_(this.scriptField);

        int contentW = this.panelW - 28;
        int actionGap = GuiLayout.contentGap(this.f_96543_, this.f_96544_);
        // Four action buttons share the content width minus three gaps, each kept between 48 and
        // 110 px; with 416 px and an 8 px gap that is (416 - 24) / 4 = 98.
        int actionW = Math.max(48, Math.min(110, (contentW - actionGap * 3) / 4));
        this.m_142416_(new AnimatedButton(this.panelX + 14, this.buttonsY, actionW, 22, Component.m_237115_("classmod.script.add").m_130938_(style -> style.m_131136_(false)), btn -> addCommandToQueue(), 12087098));
        this.m_142416_(new AnimatedButton(this.panelX + 14 + (actionW + actionGap), this.buttonsY, actionW, 22, Component.m_237115_("classmod.script.run").m_130938_(style -> style.m_131136_(false)), btn -> runScript(), 12087098));
        this.m_142416_(new AnimatedButton(this.panelX + 14 + (actionW + actionGap) * 2, this.buttonsY, actionW, 22, Component.m_237115_("classmod.script.remove").m_130938_(style -> style.m_131136_(false)), btn -> removeSelectedCommand(), 12087098));
        this.m_142416_(new AnimatedButton(this.panelX + 14 + (actionW + actionGap) * 3, this.buttonsY, actionW, 22, Component.m_237115_("classmod.script.clear").m_130938_(style -> style.m_131136_(false)), btn -> clearAll(), 12087098));

        // The Up and Dn buttons sit in the 20 px strip above the queue box, right-aligned, and
        // each moves the queue by three rows.
        int queueBtnY = this.queueY - 20;
        int queueBtnW = 40;
        int queueBtnH = 16;
        this.queueUpButton = this.m_142416_(new AnimatedButton(this.panelX + this.panelW - 14 - queueBtnW * 2 - 4, queueBtnY, queueBtnW, queueBtnH, Component.m_237113_("Up").m_130938_(style -> style.m_131136_(false)), btn -> scrollQueueBy(-this.queueRowH * 3), 12087098));
        this.queueDownButton = this.m_142416_(new AnimatedButton(this.panelX + this.panelW - 14 - queueBtnW, queueBtnY, queueBtnW, queueBtnH, Component.m_237113_("Dn").m_130938_(style -> style.m_131136_(false)), btn -> scrollQueueBy(this.queueRowH * 3), 12087098));

        int footerGap = GuiLayout.contentGap(this.f_96543_, this.f_96544_);
        int footerW = Math.max(48, Math.min(100, (contentW - footerGap * 3) / 4));
        // The footer row is right-aligned: its start is the panel's right content edge minus four
        // button widths and three gaps.
        int footerX = this.panelX + this.panelW - 14 - (footerW * 4 + footerGap * 3);
        this.m_142416_(new AnimatedButton(footerX, this.footerY, footerW, 22, Component.m_237115_("classmod.script.tpl.effect").m_130938_(style -> style.m_131136_(false)), btn -> applyTemplate("effect give @p minecraft:speed 60 0 true"), 12087098));
        this.m_142416_(new AnimatedButton(footerX + footerW + footerGap, this.footerY, footerW, 22, Component.m_237115_("classmod.script.tpl.give").m_130938_(style -> style.m_131136_(false)), btn -> applyTemplate("give @p minecraft:stone 64"), 12087098));
        this.m_142416_(new AnimatedButton(footerX + (footerW + footerGap) * 2, this.footerY, footerW, 22, Component.m_237115_("classmod.script.tpl.tp").m_130938_(style -> style.m_131136_(false)), btn -> applyTemplate("tp @p 0 80 0"), 12087098));
        this.m_142416_(new AnimatedButton(footerX + (footerW + footerGap) * 3, this.footerY, footerW, 22, Component.m_237115_("gui.done").m_130938_(style -> style.m_131136_(false)), btn -> this.m_7379_(), 12087098));
        // Bounds are computed only after the layout is set, because maxQueueScroll depends on
        // queueH and queueRowH.
        recalcQueueScrollBounds();
        refreshSuggestions();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // 0.05 s per tick assumes the client's 20 ticks per second.
        this.screenTimeSeconds += 0.05F;
        // Also catches text changes that charTyped does not report, such as deletions, since the
        // rebuild only runs when the normalized text differs.
        refreshSuggestionsIfNeeded();
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof AnimatedButton b) {
                b.tick(0.05F);
            }
        }
        // The buttons are switched off at the ends of the range, so Up is inactive at the top and
        // Dn at the bottom.
        if (this.queueUpButton != null) {
            this.queueUpButton.f_93623_ = this.queueScroll > 0;
        }
        if (this.queueDownButton != null) {
            this.queueDownButton.f_93623_ = this.queueScroll < this.maxQueueScroll;
        }
    }

    private void runScript() {
        // The script is the queue in order, followed by whatever is still in the field, so a
        // single typed command can be run without queueing it first.
        List<String> commands = new ArrayList<>(this.queue);
        String current = normalizedCurrentInput();
        if (!current.isBlank()) {
            commands.add(current);
        }
        if (!commands.isEmpty()) {
            // The commands are joined with newlines and sent as one packet; nothing is sent when
            // both the queue and the field are empty.
            String script = String.join("\n", commands);
            ModNetwork.sendToServer(new ExecuteIngameScriptPacket(script));
            if (this.scriptField != null) {
                this.scriptField.m_94144_("");
            }
            // Everything sent is dropped from the queue, and its selection and scroll are reset so
            // the empty list shows from the top.
            this.queue.clear();
            this.selectedQueueIndex = -1;
            this.queueScroll = 0;
            recalcQueueScrollBounds();
        }
    }

    private void clearAll() {
        if (this.scriptField != null) {
            this.scriptField.m_94144_("");
        }
        this.queue.clear();
        this.selectedQueueIndex = -1;
        this.queueScroll = 0;
        recalcQueueScrollBounds();
    }

    private void removeSelectedCommand() {
        if (this.selectedQueueIndex >= 0 && this.selectedQueueIndex < this.queue.size()) {
            this.queue.remove(this.selectedQueueIndex);
            // After removing the last row, the selection moves to the new last row, or to -1 when
            // the queue is now empty.
            if (this.selectedQueueIndex >= this.queue.size()) {
                this.selectedQueueIndex = this.queue.size() - 1;
            }
            recalcQueueScrollBounds();
        }
    }

    private void addCommandToQueue() {
        String command = normalizedCurrentInput();
        if (!command.isBlank()) {
            this.queue.add(command);
            // The new command becomes the selected row, so Delete or Remove acts on it right away.
            this.selectedQueueIndex = this.queue.size() - 1;
            if (this.scriptField != null) {
                this.scriptField.m_94144_("");
            }
            recalcQueueScrollBounds();
        }
    }

    private void applyTemplate(String template) {
        if (this.scriptField != null) {
            this.scriptField.m_94144_(template);
            // The caret and the selection anchor both go to the end, so nothing is selected and
            // further typing appends.
            this.scriptField.m_94196_(template.length());
            this.scriptField.m_94208_(template.length());
            refreshSuggestions();
        }
    }

    private String normalizedCurrentInput() {
        if (this.scriptField == null) {
            return "";
        }
        // Input is trimmed and one leading slash is removed together with the spaces after it, so
        // "/ give @p" becomes "give @p" before the alias step.
        String command = this.scriptField.m_94155_() == null ? "" : this.scriptField.m_94155_().trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        return normalizeCommandAlias(command);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Doubling the clock makes the fade-in reach full strength after half a second.
        float fadeIn = Math.min(1.0F, this.screenTimeSeconds * 2.0F);
        int accent = GuiTheme.currentAccent();
        // partialTick * 0.05 moves the clock smoothly between ticks instead of in 0.05 s steps.
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, this.screenTimeSeconds + partialTick * 0.05F, Integer.valueOf(accent), mouseX, mouseY);
        GuiTheme.drawPanel(guiGraphics, this.panelX, this.panelY, this.panelW, this.panelH, accent);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.panelY + 10, 15786188);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("classmod.script.help"), this.panelX + 14, this.panelY + 30, 13346169, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("classmod.script.shortcuts"), this.panelX + 14, this.footerY - 24, 13346169, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("classmod.script.queue_title", this.queue.size()), this.panelX + 14, this.queueY - 14, 13346169, false);
        GuiTheme.drawInput(guiGraphics, this.scriptField, accent);
        renderSuggestions(guiGraphics);
        renderQueue(guiGraphics, mouseX, mouseY);
        // The parent call draws the buttons and the edit box after the panel and lists, so they
        // appear on top; the performance overlay is drawn last of all.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    private void renderQueue(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listX = this.panelX + 14;
        int listW = this.panelW - 28;
        int contentW = listW - QUEUE_SCROLLBAR_W - 6;
        GuiTheme.drawPanel(guiGraphics, listX, this.queueY, listW, this.queueH, GuiTheme.currentAccent());

        // Rows fit into the box height minus 4 px of padding at top and bottom; at least one row
        // is always attempted.
        int visibleRows = Math.max(1, (this.queueH - 8) / this.queueRowH);
        // The pixel scroll is split into whole rows and a remainder; with 20 px rows and a scroll
        // of 45, drawing starts at row 2 and shifts up 5 px.
        int start = this.queueScroll / this.queueRowH;
        int localOffset = this.queueScroll % this.queueRowH;

        for (int i = 0; i < visibleRows; i++) {
            int idx = start + i;
            if (idx >= this.queue.size()) {
                break;
            }
            // Row positions subtract the remainder, which gives the smooth partial-row scrolling.
            int rowY = this.queueY + 4 + i * this.queueRowH - localOffset;
            boolean selected = idx == this.selectedQueueIndex;
            boolean hover = mouseX >= listX + 4 && mouseX < listX + 4 + contentW && mouseY >= rowY && mouseY < rowY + this.queueRowH;
            if (selected) {
                guiGraphics.m_280509_(listX + 4, rowY, listX + 4 + contentW, rowY + this.queueRowH, GuiTheme.withAlpha(120, GuiTheme.borderFrom(GuiTheme.currentAccent())));
            } else if (hover) {
                guiGraphics.m_280509_(listX + 4, rowY, listX + 4 + contentW, rowY + this.queueRowH, GuiTheme.withAlpha(80, 3352094));
            }
            // Rows are numbered from 1 and shown with a slash, for example "1. /time set day".
            String line = (idx + 1) + ". /" + this.queue.get(idx);
            guiGraphics.m_280056_(this.f_96547_, trimToWidth(line, contentW - 10), listX + 8, rowY + 6, 15786188, false);
        }

        int barX1 = listX + listW - QUEUE_SCROLLBAR_W - 3;
        int barY1 = this.queueY + 4;
        int barX2 = barX1 + QUEUE_SCROLLBAR_W;
        int barY2 = this.queueY + this.queueH - 4;
        guiGraphics.m_280509_(barX1, barY1, barX2, barY2, GuiTheme.withAlpha(140, 1511951));
        if (this.maxQueueScroll > 0) {
            int trackH = Math.max(1, barY2 - barY1);
            // The thumb is the visible part of the content, scaled to the track, and at least 12
            // px; with queueH 200 and maxQueueScroll 100 the track is 192 and the thumb is 192 *
            // 192 / 292, about 126 px.
            int thumbH = Math.max(12, (int)((float)(this.queueH - 8) * ((float)trackH / (float)(this.queueH - 8 + this.maxQueueScroll))));
            // The thumb moves over the free track in step with the scroll; in the same example a
            // scroll of 50 puts it (192 - 126) / 2 = 33 px down.
            int thumbY = barY1 + (int)((float)(trackH - thumbH) * ((float)this.queueScroll / (float)this.maxQueueScroll));
            guiGraphics.m_280509_(barX1, thumbY, barX2, thumbY + thumbH, GuiTheme.withAlpha(210, GuiTheme.borderFrom(GuiTheme.currentAccent())));
        }
        if (this.queue.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.script.queue_empty"), listX + contentW / 2, this.queueY + this.queueH / 2 - 4, 10387552);
        }
    }

    private void renderSuggestions(GuiGraphics guiGraphics) {
        if (!this.suggestions.isEmpty() && this.scriptField != null && this.scriptField.m_93696_()) {
            int boxX = this.suggestionsX;
            int boxY = this.suggestionsY;
            int boxW = this.suggestionsW;
            int rowH = SUGGESTION_ROW_H;
            // At most four rows are drawn and the box shrinks to fit shorter lists, never taller
            // than the 64 px reserved area.
            int rows = Math.min(SUGGESTION_MAX_ROWS, this.suggestions.size());
            int boxH = Math.min(this.suggestionsH, rows * rowH + 6);
            guiGraphics.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, GuiTheme.withAlpha(235, 1511951));

            for (int i = 0; i < rows; i++) {
                // Rows start at suggestionScroll, so the box shows a four-entry window onto a list
                // of up to 40 entries.
                int idx = this.suggestionScroll + i;
                if (idx >= this.suggestions.size()) {
                    break;
                }
                int y = boxY + 3 + i * rowH;
                if (idx == this.selectedSuggestion) {
                    guiGraphics.m_280509_(boxX + 2, y, boxX + boxW - 2, y + rowH, GuiTheme.withAlpha(120, GuiTheme.borderFrom(GuiTheme.currentAccent())));
                }
                String s = this.suggestions.get(idx);
                guiGraphics.m_280056_(this.f_96547_, trimToWidth("/" + s, boxW - 8), boxX + 4, y + 3, 15786188, false);
            }
        }
    }

    private void refreshSuggestionsIfNeeded() {
        String current = normalizedSuggestionSeed();
        if (!current.equals(this.lastSuggestionInput)) {
            refreshSuggestions();
        }
    }

    private String normalizedSuggestionSeed() {
        if (this.scriptField == null || this.scriptField.m_94155_() == null) {
            return "";
        }
        String input = this.scriptField.m_94155_().trim();
        if (input.startsWith("/")) {
            input = input.substring(1).trim();
        }
        return normalizeCommandAlias(input);
    }

    /**
     * Only the first word is lower-cased and mapped; the arguments keep their case, so "TP Steve"
     * becomes "tp Steve".
     */
    private static String normalizeCommandAlias(String command) {
        if (command == null || command.isBlank()) {
            return "";
        }
        String trimmed = command.trim();
        // 32 is the space character; the remainder keeps its leading space, so joining the two
        // parts needs no extra separator.
        int firstSpace = trimmed.indexOf(32);
        String first = firstSpace >= 0 ? trimmed.substring(0, firstSpace) : trimmed;
        String rest = firstSpace >= 0 ? trimmed.substring(firstSpace) : "";
        String normalizedFirst = first.toLowerCase(Locale.ROOT);
        // "тп" is what "tp" becomes when typed on a Cyrillic keyboard layout
        if ("\u0442\u043f".equals(normalizedFirst)) {
            normalizedFirst = "tp";
        }
        return normalizedFirst + rest;
    }

    private void refreshSuggestions() {
        // The highlighted text is saved before the list is cleared, so the same entry can be
        // highlighted again if it survives the rebuild.
        String previousSelected = (this.selectedSuggestion >= 0 && this.selectedSuggestion < this.suggestions.size()) ? this.suggestions.get(this.selectedSuggestion) : null;
        this.suggestions.clear();
        this.selectedSuggestion = -1;
        this.suggestionScroll = 0;
        if (this.scriptField == null) {
            return;
        }

        String input = normalizedSuggestionSeed();
        this.lastSuggestionInput = input;
        // A blank field shows every template instead of filtering.
        if (input.isBlank()) {
            this.suggestions.addAll(ROOT_COMMAND_SUGGESTIONS);
            restoreSelection(previousSelected);
            return;
        }

        // first picks which extra sources are used; lastToken is the filter. The seed is trimmed,
        // so "give " gives "give" as both first word and last token.
        String[] parts = input.split("\\s+");
        String first = parts.length > 0 ? parts[0].toLowerCase(Locale.ROOT) : "";
        String lastToken = getLastToken(input).toLowerCase(Locale.ROOT);

        LinkedHashSet<String> out = new LinkedHashSet<>();

        // A LinkedHashSet keeps insertion order (templates, then selectors and players, then
        // effects, then items) and drops duplicates.
        for (String root : ROOT_COMMAND_SUGGESTIONS) {
            if (root.startsWith(input.toLowerCase(Locale.ROOT)) || root.contains(lastToken)) {
                out.add(root);
            }
        }

        // effect, give, tp and gamemode each get a narrower set of sources; any other first word
        // draws on selectors, players, effects and items together.
        if ("effect".equals(first)) {
            addTargetSuggestions(out, lastToken);
            addEffectSuggestions(out, lastToken);
        } else if ("give".equals(first)) {
            addTargetSuggestions(out, lastToken);
            addItemSuggestions(out, lastToken);
        } else if ("tp".equals(first) || "gamemode".equals(first)) {
            addTargetSuggestions(out, lastToken);
        } else {
            addTargetSuggestions(out, lastToken);
            addEffectSuggestions(out, lastToken);
            addItemSuggestions(out, lastToken);
        }

        // Only the first 40 entries are kept, so the ordering above decides which ones survive.
        this.suggestions.addAll(out.stream().limit(40).toList());
        restoreSelection(previousSelected);
    }

    /**
     * The previous highlight is kept if that exact string is still present; otherwise the first
     * entry is highlighted and the view returns to the top.
     */
    private void restoreSelection(String previousSelected) {
        if (this.suggestions.isEmpty()) {
            this.selectedSuggestion = -1;
            this.suggestionScroll = 0;
            return;
        }
        if (previousSelected != null) {
            int idx = this.suggestions.indexOf(previousSelected);
            if (idx >= 0) {
                this.selectedSuggestion = idx;
                ensureSuggestionVisible();
                return;
            }
        }
        this.selectedSuggestion = 0;
        this.suggestionScroll = 0;
    }

    /**
     * At least one, so scroll arithmetic stays valid for an empty list.
     */
    private int visibleSuggestionRows() {
        return Math.max(1, Math.min(SUGGESTION_MAX_ROWS, this.suggestions.size()));
    }

    /**
     * The window moves only as far as needed: a selection above it becomes the first row, and one
     * below it becomes the last row; for example, selection 6 with 4 rows gives scroll 3.
     */
    private void ensureSuggestionVisible() {
        if (this.selectedSuggestion < 0) {
            return;
        }
        int visible = visibleSuggestionRows();
        if (this.selectedSuggestion < this.suggestionScroll) {
            this.suggestionScroll = this.selectedSuggestion;
        } else if (this.selectedSuggestion >= this.suggestionScroll + visible) {
            this.suggestionScroll = this.selectedSuggestion - visible + 1;
        }
        // The result is then clamped, so the window never starts past the last full page.
        int maxScroll = Math.max(0, this.suggestions.size() - visible);
        this.suggestionScroll = Math.max(0, Math.min(maxScroll, this.suggestionScroll));
    }

    /**
     * Selectors match on plain substring; player names are lower-cased first, so the filter is
     * expected in lower case, as refreshSuggestions passes it.
     */
    private void addTargetSuggestions(Set<String> out, String filter) {
        for (String selector : TARGET_SELECTORS) {
            if (selector.contains(filter)) {
                out.add(selector);
            }
        }
        for (String name : getOnlinePlayers()) {
            if (name.toLowerCase(Locale.ROOT).contains(filter)) {
                out.add(name);
            }
        }
    }

    private void addEffectSuggestions(Set<String> out, String filter) {
        // Keys are registry ids such as minecraft:speed, matched as full strings, so typing
        // "speed" or "minecraft:" both match.
        for (ResourceLocation id : ForgeRegistries.MOB_EFFECTS.getKeys()) {
            String value = id.toString();
            if (value.contains(filter)) {
                out.add(value);
            }
            // The cap checks the size of the whole set, including templates and targets added
            // earlier, not only the effects from this loop.
            if (out.size() > 180) {
                break;
            }
        }
    }

    private void addItemSuggestions(Set<String> out, String filter) {
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            String value = id.toString();
            if (value.contains(filter)) {
                out.add(value);
            }
            if (out.size() > 220) {
                break;
            }
        }
    }

    /**
     * Returns an empty list when there is no client connection, for example on the title screen,
     * or when the tab list is empty.
     */
    private List<String> getOnlinePlayers() {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener conn = mc.m_91403_();
        if (conn == null) {
            return List.of();
        }
        Collection<PlayerInfo> players = conn.m_105142_();
        if (players == null || players.isEmpty()) {
            return List.of();
        }
        List<String> out = new ArrayList<>();
        for (PlayerInfo p : players) {
            if (p != null && p.m_105312_() != null) {
                String name = p.m_105312_().getName();
                if (name != null && !name.isBlank()) {
                    out.add(name);
                }
            }
        }
        // Names are sorted so player suggestions appear in a stable alphabetical order.
        out.sort(Comparator.naturalOrder());
        return out;
    }

    private static String getLastToken(String input) {
        if (input == null || input.isBlank()) {
            return "";
        }
        int idx = input.lastIndexOf(' ');
        return idx >= 0 ? input.substring(idx + 1) : input;
    }

    /**
     * Text that fits is returned unchanged; otherwise it is cut to the width minus the ellipsis,
     * keeping at least 8 px, and "..." is appended.
     */
    private String trimToWidth(String value, int maxWidth) {
        if (value == null) {
            return "";
        }
        if (this.f_96547_.m_92895_(value) <= maxWidth) {
            return value;
        }
        String shortened = this.f_96547_.m_92834_(value, Math.max(8, maxWidth - this.f_96547_.m_92895_("...")));
        return shortened + "...";
    }

    private void applySuggestion(int index) {
        if (this.scriptField == null || index < 0 || index >= this.suggestions.size()) {
            return;
        }
        String selected = this.suggestions.get(index);
        String raw = this.scriptField.m_94155_() == null ? "" : this.scriptField.m_94155_();
        String value = raw.trim();
        boolean hadSlash = value.startsWith("/");
        if (hadSlash) {
            value = value.substring(1).trim();
        }
        // The text is trimmed before the search, so a trailing space does not start a new token;
        // "give " has no inner space and is replaced entirely.
        int lastSpace = value.lastIndexOf(32);
        String rebuilt = lastSpace >= 0 ? (value.substring(0, lastSpace + 1) + selected) : selected;
        if (hadSlash) {
            rebuilt = "/" + rebuilt;
        }
        this.scriptField.m_94144_(rebuilt);
        this.scriptField.m_94196_(rebuilt.length());
        this.scriptField.m_94208_(rebuilt.length());
        refreshSuggestions();
    }

    /**
     * The content height is queue rows times row height; the scroll limit is whatever exceeds the
     * padded box, and the current scroll is pulled back if the queue shrank.
     */
    private void recalcQueueScrollBounds() {
        int content = this.queue.size() * this.queueRowH;
        int visible = Math.max(1, this.queueH - 8);
        // With 12 rows of 20 px and a 184 px box, content 240 minus visible 176 gives a maximum
        // scroll of 64.
        this.maxQueueScroll = Math.max(0, content - visible);
        this.queueScroll = Math.min(this.queueScroll, this.maxQueueScroll);
    }

    private void scrollQueueBy(int deltaPx) {
        this.queueScroll = Math.max(0, Math.min(this.maxQueueScroll, this.queueScroll + deltaPx));
    }

    /**
     * Vertical order: field at panel top + 52, suggestions 26 px below it in a 64 px area, action
     * buttons 6 px below that, then the queue 30 px lower, with the footer 34 px above the panel
     * bottom.
     */
    private void recalcLayout() {
        int contentLeft = this.panelX + 14;
        int contentWidth = this.panelW - 28;
        int headerBottom = this.panelY + 52;
        this.suggestionsX = contentLeft;
        this.suggestionsW = contentWidth;
        this.suggestionsY = headerBottom + 26;
        this.suggestionsH = 64;
        this.buttonsY = this.suggestionsY + this.suggestionsH + 6;
        this.queueY = this.buttonsY + 30;
        this.footerY = this.panelY + this.panelH - 34;
        // The queue fills the space above the footer's label line but is at least 84 px; with
        // panelY 35 and panelH 430 this gives max(84, 431 - 34 - 213) = 184.
        this.queueH = Math.max(84, this.footerY - 34 - this.queueY);
    }

    /**
     * Key codes follow GLFW: while the field has focus, Tab, Up and Down work the suggestion list
     * only when it is non-empty, so they fall through to the default handling otherwise.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        boolean ctrl = m_96637_();
        if (this.scriptField != null && this.scriptField.m_93696_()) {
            // Tab takes the highlighted entry, or the first one if none is highlighted.
            if (keyCode == 258 && !this.suggestions.isEmpty()) {
                applySuggestion(this.selectedSuggestion < 0 ? 0 : this.selectedSuggestion);
                return true;
            }
            if (keyCode == 265 && !this.suggestions.isEmpty()) {
                this.selectedSuggestion = Math.max(0, this.selectedSuggestion - 1);
                ensureSuggestionVisible();
                return true;
            }
            if (keyCode == 264 && !this.suggestions.isEmpty()) {
                this.selectedSuggestion = Math.min(this.suggestions.size() - 1, this.selectedSuggestion + 1);
                ensureSuggestionVisible();
                return true;
            }
            // Both Enter keys are consumed here: plain Enter queues the field, Ctrl+Enter runs the
            // queue plus the field.
            if (keyCode == 257 || keyCode == 335) {
                if (ctrl) {
                    runScript();
                } else {
                    addCommandToQueue();
                }
                return true;
            }
        }
        // Delete, Page Up/Down, Home and End act on the queue whatever has focus, and they are
        // consumed before the field could handle them.
        if (keyCode == 261) {
            removeSelectedCommand();
            return true;
        }
        // A page scroll moves six rows, but at least 90 px.
        if (keyCode == 266) {
            scrollQueueBy(-Math.max(this.queueRowH * 6, 90));
            return true;
        }
        if (keyCode == 267) {
            scrollQueueBy(Math.max(this.queueRowH * 6, 90));
            return true;
        }
        if (keyCode == 268) {
            this.queueScroll = 0;
            return true;
        }
        if (keyCode == 269) {
            this.queueScroll = this.maxQueueScroll;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * After a typed character is handled, the suggestions are rebuilt at once instead of waiting
     * for the next tick.
     */
    public boolean m_5534_(char codePoint, int modifiers) {
        boolean handled = super.m_5534_(codePoint, modifiers);
        refreshSuggestions();
        return handled;
    }

    /**
     * Clicks are checked in order: the suggestion box while it is shown, then the queue scrollbar,
     * then the queue rows, and only after that the widgets.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.scriptField != null && this.scriptField.m_93696_() && !this.suggestions.isEmpty()) {
            int rows = visibleSuggestionRows();
            int boxH = Math.min(this.suggestionsH, rows * SUGGESTION_ROW_H + 6);
            if (mouseX >= this.suggestionsX && mouseX < this.suggestionsX + this.suggestionsW && mouseY >= this.suggestionsY && mouseY < this.suggestionsY + boxH) {
                // The row comes from the offset below the box's 3 px top padding divided by the 14
                // px row height, then shifted by the scroll.
                int local = (int)((mouseY - this.suggestionsY - 3) / (double)SUGGESTION_ROW_H);
                if (local >= 0 && local < rows) {
                    int idx = this.suggestionScroll + local;
                    if (idx >= 0 && idx < this.suggestions.size()) {
                        this.selectedSuggestion = idx;
                        // Any mouse button highlights the clicked suggestion; only the left button
                        // writes it into the field.
                        if (button == 0) {
                            applySuggestion(idx);
                        }
                        return true;
                    }
                }
            }
        }

        int listX = this.panelX + 14;
        int listW = this.panelW - 28;
        int barX1 = listX + listW - QUEUE_SCROLLBAR_W - 3;
        int barY1 = this.queueY + 4;
        int barY2 = this.queueY + this.queueH - 4;
        // A click on the track jumps straight to that position, so a click 44 px into a 176 px
        // track with maximum 100 gives a scroll of 25.
        if (mouseX >= barX1 && mouseX < (barX1 + QUEUE_SCROLLBAR_W) && mouseY >= barY1 && mouseY < barY2) {
            if (this.maxQueueScroll > 0) {
                // The divisor is at least 1 so an empty track cannot divide by zero.
                float ratio = (float)((mouseY - barY1) / Math.max(1.0, (double)(barY2 - barY1)));
                this.queueScroll = Math.max(0, Math.min(this.maxQueueScroll, (int)(ratio * this.maxQueueScroll)));
            }
            return true;
        }

        if (mouseX >= listX && mouseX < listX + listW && mouseY >= this.queueY && mouseY < this.queueY + this.queueH) {
            // The pixel scroll is added back, so the row index is in content coordinates and
            // matches the rows as drawn.
            int localY = (int)mouseY - this.queueY - 4 + this.queueScroll;
            int idx = localY / this.queueRowH;
            if (idx >= 0 && idx < this.queue.size()) {
                this.selectedQueueIndex = idx;
                // A left click also copies the queued command into the field for editing; the
                // queue entry itself is not changed.
                if (button == 0 && this.scriptField != null) {
                    String selected = this.queue.get(idx);
                    this.scriptField.m_94144_(selected);
                    this.scriptField.m_94196_(selected.length());
                    this.scriptField.m_94208_(selected.length());
                    refreshSuggestions();
                }
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The wheel scrolls the suggestion box one entry per notch when the pointer is over it, and
     * scrolls the queue anywhere else inside the panel.
     */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.scriptField != null && this.scriptField.m_93696_() && !this.suggestions.isEmpty()) {
            int rows = visibleSuggestionRows();
            int boxH = Math.min(this.suggestionsH, rows * SUGGESTION_ROW_H + 6);
            if (mouseX >= this.suggestionsX && mouseX < this.suggestionsX + this.suggestionsW && mouseY >= this.suggestionsY && mouseY < this.suggestionsY + boxH) {
                int visible = visibleSuggestionRows();
                int maxScroll = Math.max(0, this.suggestions.size() - visible);
                // A negative delta, wheel down, moves the window one entry down the list.
                this.suggestionScroll = Math.max(0, Math.min(maxScroll, this.suggestionScroll + (delta < 0.0D ? 1 : -1)));
                return true;
            }
        }
        int listX = this.panelX + 14;
        int listW = this.panelW - 28;
        // The queue area reaches 22 px above the box so that its title and buttons count; the
        // panel check also catches the rest of the panel.
        boolean overQueueArea = mouseX >= listX && mouseX < listX + listW && mouseY >= this.queueY - 22 && mouseY < this.queueY + this.queueH;
        boolean overPanel = mouseX >= this.panelX && mouseX < this.panelX + this.panelW && mouseY >= this.panelY && mouseY < this.panelY + this.panelH;
        if (!overQueueArea && !overPanel) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Each notch moves the queue two rows, but at least 16 px; the delta is negated so wheel
        // down increases the scroll.
        int step = Math.max(16, this.queueRowH * 2);
        this.scrollQueueBy((int)(-delta * step));
        return true;
    }

    /**
     * Returning false means opening this screen does not pause a single-player game.
     */
    public boolean m_7043_() {
        return false;
    }
}
