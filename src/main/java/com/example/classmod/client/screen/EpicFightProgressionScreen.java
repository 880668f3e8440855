/*
 * Shows a scrollable list of Epic Fight progression skills for the player's current class, with a
 * learn button on each row and a header line built from ClientClassData points, experience and
 * training boost charges. m_7856_ resolves the class, filters the global progression list,
 * computes the panel geometry and only then builds buttons, because rebuildButtons reads
 * visibleRows, scroll, panelX and panelW. Scrolling changes only the scroll field and rebuilds the
 * buttons, while drawing recomputes each row's unlocked state and cost on every call. Learning
 * sends a LearnEpicFightSkillPacket and changes no local state here.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientClassData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.EpicFightCompat;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.EpicFightSkillEntry;
import com.example.classmod.network.LearnEpicFightSkillPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EpicFightProgressionScreen extends Screen {
    /**
     * Vertical pitch of one row in pixels, shared by button placement, row backgrounds and the
     * visibleRows count, so changing it moves all three together.
     */
    private static final int ROW_HEIGHT = 30;

    /**
     * Kept in EpicFightCompat.PROGRESSION_SKILLS order, minus skills the class grants, and empty
     * when no class resolves.
     */
    private final List<EpicFightSkillEntry> progressionSkills = new ArrayList<>();
    /**
     * Null when the current class id matches no definition; drawing then shows the need_class
     * message instead of rows.
     */
    private ClassDefinition classDef;
    /**
     * Index of the first visible row, clamped to 0..size minus visibleRows.
     */
    private int scroll = 0;
    private int listTop;
    private int listBottom;
    private int panelX;
    private int panelW;
    private int visibleRows;
    private float screenTime = 0f;

    public EpicFightProgressionScreen() {
        super(Component.m_237115_("classmod.epicfight.screen.title"));
    }

    @Override
    protected void m_7856_() {
        classDef = ClassManager.getClass(ClientClassData.getCurrentClassId()).orElse(null);
        rebuildSkills();

        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        // The span f_96543_ minus both pads, clamped to 220..520; e.g. f_96543_ 400 with pad 20
        // gives 360, and centring gives panelX 20.
        panelW = Math.max(220, Math.min(520, this.f_96543_ - pad * 2));
        panelX = (this.f_96543_ - panelW) / 2;
        listTop = GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 54;
        listBottom = GuiLayout.footerY(this.f_96544_, pad, controlH) - 8;
        // At least one row even when the space is tiny or negative; e.g. 200 pixels of space gives
        // 6 rows of 30 with 20 left over.
        visibleRows = Math.max(1, (listBottom - listTop) / ROW_HEIGHT);
        // Re-clamps a scroll kept from before a new layout; e.g. 10 skills and 6 rows allow 0..4,
        // and with fewer skills than rows the maximum is 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, progressionSkills.size() - visibleRows)));
        rebuildButtons();
    }

    private void rebuildSkills() {
        progressionSkills.clear();
        if (classDef == null) {
            return;
        }
        // Skills the class already grants are not offered for purchase.
        List<String> freeSkills = classDef.getEpicFightSkills().stream()
                .map(skill -> skill.getSkillId())
                .toList();
        // The free-skill check is a linear search of the granted list for each progression entry.
        for (EpicFightSkillEntry entry : EpicFightCompat.PROGRESSION_SKILLS) {
            if (!freeSkills.contains(entry.getSkillId())) {
                progressionSkills.add(entry);
            }
        }
    }

    private void rebuildButtons() {
        this.m_169413_();
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int accent = GuiTheme.currentAccent();
        // A quarter of the panel width bounded by 82 and 116; e.g. panelW 360 gives 90.
        int buttonW = GuiLayout.clamp(82, 116, panelW / 4);

        // Stops at the list end; e.g. 8 skills, scroll 4 and 6 rows builds 4 buttons.
        for (int i = 0; i < Math.min(visibleRows, progressionSkills.size() - scroll); i++) {
            int idx = i + scroll;
            EpicFightSkillEntry entry = progressionSkills.get(idx);
            boolean unlocked = ClientClassData.getUnlockedEpicFightSkills().contains(entry.getSkillId());
            int cost = EpicFightCompat.getProgressionSkillCost(entry);
            // Evaluated now and captured by the click handler, so point or unlock changes reach
            // the buttons only after the next rebuild through scrolling or layout.
            boolean canBuy = !unlocked && ClientClassData.getEpicFightSkillPoints() >= cost;
            // The 3 pixel offset sets the button inside its 30 pixel row.
            int y = listTop + i * ROW_HEIGHT + 3;
            // Owned or unaffordable rows get grey 0x666666 instead of the accent colour.
            this.m_142416_(new AnimatedButton(
                    panelX + panelW - buttonW - 8,
                    y,
                    buttonW,
                    controlH,
                    Component.m_237115_(unlocked ? "classmod.epicfight.skill.unlocked" : "classmod.epicfight.skill.learn"),
                    button -> {
                        // Clicks on owned or unaffordable skills do nothing; the server decides
                        // what a learn request does.
                        if (canBuy) {
                            ModNetwork.sendToServer(new LearnEpicFightSkillPacket(entry.getSkillId()));
                        }
                    },
                    canBuy ? accent : 0x666666
            ));
        }

        // Arrows appear only when there is somewhere to scroll, placed right of the panel at the
        // top and bottom of the list.
        if (scroll > 0) {
            this.m_142416_(new AnimatedButton(
                    panelX + panelW + 4,
                    listTop,
                    controlH,
                    controlH,
                    Component.m_237113_("^"),
                    button -> scroll(-1),
                    accent
            ));
        }
        // E.g. scroll 4, 6 rows and 10 skills gives 10, not less than 10, so no down arrow.
        if (scroll + visibleRows < progressionSkills.size()) {
            this.m_142416_(new AnimatedButton(
                    panelX + panelW + 4,
                    listBottom - controlH,
                    controlH,
                    controlH,
                    Component.m_237113_("v"),
                    button -> scroll(1),
                    accent
            ));
        }

        this.m_142416_(new AnimatedButton(
                this.f_96543_ / 2 - 60,
                GuiLayout.footerY(this.f_96544_, pad, controlH),
                120,
                controlH,
                Component.m_237115_("gui.done"),
                button -> this.m_7379_(),
                accent
        ));
    }

    /**
     * Uses the same clamp as layout, then rebuilds because buttons hold row positions and captured
     * entries.
     */
    private void scroll(int delta) {
        scroll = Math.max(0, Math.min(scroll + delta, Math.max(0, progressionSkills.size() - visibleRows)));
        rebuildButtons();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Animation clock; drawing adds partialTick times the same 0.05 to smooth between calls.
        screenTime += 0.05f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int accent = classDef != null ? classDef.getAccentColor() : GuiTheme.currentAccent();
        // Fade reaches full after screenTime 0.5, i.e. ten calls of 0.05.
        float fade = Math.min(1.0f, screenTime * 2.0f);
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fade, screenTime + partialTick * 0.05f, accent, mouseX, mouseY);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        int headerY = GuiLayout.subtitleY(this.f_96541_, this.f_96544_);
        Component progress = Component.m_237110_("classmod.epicfight.progress.line",
                ClientClassData.getEpicFightSkillPoints(),
                (int) ClientClassData.getEpicFightSkillXp(),
                ClientClassData.getEpicFightXpRequiredForNextPoint(),
                ClientClassData.getEpicFightTrainingBoostCharges());
        guiGraphics.m_280653_(this.f_96547_, progress, this.f_96543_ / 2, headerY + 22, 0xCBA579);

        // Without a class the list is empty, so only the done button is drawn and the performance
        // overlay is skipped.
        if (classDef == null) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.epicfight.need_class"), this.f_96543_ / 2, this.f_96544_ / 2, 0xF0E0CC);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("classmod.epicfight.screen.subtitle"), panelX, listTop - 14, 0xCBA579, false);
        for (int i = 0; i < Math.min(visibleRows, progressionSkills.size() - scroll); i++) {
            int idx = i + scroll;
            EpicFightSkillEntry entry = progressionSkills.get(idx);
            int y = listTop + i * ROW_HEIGHT;
            // Hover covers the full 30 pixel row while the fill stops 2 pixels short, so the gap
            // counts as hovered.
            boolean hover = mouseX >= panelX && mouseX < panelX + panelW && mouseY >= y && mouseY < y + ROW_HEIGHT;
            int bg = hover ? GuiTheme.withAlpha(170, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(205, 0x211915);
            guiGraphics.m_280509_(panelX, y, panelX + panelW, y + ROW_HEIGHT - 2, bg);

            String skillId = entry.getSkillId();
            String label = skillId + " [" + entry.getSlot() + "]";
            // Trimmed to panelW minus 132 to leave room for the button, whose width plus margin is
            // at most 124.
            guiGraphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(label, panelW - 132), panelX + 8, y + 6, 0xF0E0CC, false);

            boolean unlocked = ClientClassData.getUnlockedEpicFightSkills().contains(entry.getSkillId());
            int cost = EpicFightCompat.getProgressionSkillCost(entry);
            guiGraphics.m_280614_(
                    this.f_96547_,
                    Component.m_237110_(unlocked ? "classmod.epicfight.skill.owned" : "classmod.epicfight.skill.cost", cost),
                    panelX + 8,
                    y + 18,
                    unlocked ? 0x88FF88 : 0xCBA579,
                    false
            );
        }

        // Drawn after the rows so buttons sit on top of the row backgrounds; the overlay comes
        // last.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }
}
