/*
 * A Screen where an admin edits the list of entity ids whose spawning is restricted, working on a
 * local copy of that list. The copy is filled from ClientMobSpawnSettingsData, and a request
 * packet is sent the first time the screen is set up. Each tick, a changed revision number in that
 * data replaces the copy, but only while the copy has no unsaved edits. Adding, removing, saving
 * and reloading all rebuild the widgets through refreshWidgets, which draws one remove button per
 * visible row. The render method repeats the same row layout to draw the names beside those
 * buttons.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientMobSpawnSettingsData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.data.MobSpawnRestrictionManager;
import com.example.classmod.network.AdminRequestMobSpawnRestrictionsPacket;
import com.example.classmod.network.AdminSaveMobSpawnRestrictionsPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class MobSpawnRestrictionScreen extends Screen {
    private final Screen parent;
    /**
     * Local working copy of the ids, holding normalized ids in display order; a row's position in
     * this list is the index its remove button captures.
     */
    private final List<String> blockedEntityIds = new ArrayList<>();

    /**
     * Index of the first visible row, kept between 0 and size minus visible rows.
     */
    private int scroll = 0;
    private float screenTime = 0.0f;
    /**
     * Starts at -1 and is set from ClientMobSpawnSettingsData in every setup call, so ticks only
     * react to revisions that arrive later.
     */
    private int lastClientRevision = -1;
    /**
     * Set by local adds and removes, cleared by save and reload; while true, newer client data
     * never overwrites the local copy.
     */
    private boolean hasLocalUnsavedChanges = false;
    private boolean firstInitDone = false;

    public MobSpawnRestrictionScreen(Screen parent) {
        super(Component.m_237115_("classmod.mob.admin.title").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        screenTime = 0f;

        // Only the first setup resets the copy and asks the server for the list; later setups keep
        // pending edits and only take in the latest data when nothing is unsaved.
        if (!firstInitDone) {
            blockedEntityIds.clear();
            blockedEntityIds.addAll(ClientMobSpawnSettingsData.getBlockedEntityIds());
            lastClientRevision = ClientMobSpawnSettingsData.getRevision();
            hasLocalUnsavedChanges = false;

            ModNetwork.sendToServer(new AdminRequestMobSpawnRestrictionsPacket());
            firstInitDone = true;
        } else {
            // Respeitar mudança feita em outro ecrã
            if (!hasLocalUnsavedChanges) {
                blockedEntityIds.clear();
                blockedEntityIds.addAll(ClientMobSpawnSettingsData.getBlockedEntityIds());
            }
            // Updated in both branches so the next tick does not treat a revision already seen
            // here as new.
            lastClientRevision = ClientMobSpawnSettingsData.getRevision();
        }

        refreshWidgets();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The timer advances 0.05 per tick, and the render method uses it for the fade-in and the
        // animation time.
        screenTime += 0.05f;

        int revision = ClientMobSpawnSettingsData.getRevision();
        // Reacts only when the revision number changes, so unchanged data costs nothing per tick.
        if (revision != lastClientRevision) {
            lastClientRevision = revision;

            // Só substitui lista local se não houver edição manual pendente
            if (!hasLocalUnsavedChanges) {
                blockedEntityIds.clear();
                blockedEntityIds.addAll(ClientMobSpawnSettingsData.getBlockedEntityIds());
                refreshWidgets();
            }
        }

        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof AnimatedButton button) {
                button.tick(0.05f);
            }
        }
    }

    /**
     * Clears all widgets and rebuilds them from the current list and scroll, so it must run after
     * any change to either.
     */
    private void refreshWidgets() {
        this.m_169413_();

        int outerPad = GuiLayout.outerPad(this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96544_);
        int accent = GuiTheme.currentAccent();

        int topButtonsY = 36;
        int bw = 120;

        this.m_142416_(new AnimatedButton(
                outerPad,
                topButtonsY,
                bw,
                controlH,
                Component.m_237115_("classmod.mob.admin.add").m_130938_(s -> s.m_131136_(false)),
                btn -> openEntityPicker(),
                accent
        ));

        this.m_142416_(new AnimatedButton(
                outerPad + bw + gap,
                topButtonsY,
                bw,
                controlH,
                Component.m_237115_("classmod.admin.reload").m_130938_(s -> s.m_131136_(false)),
                btn -> reloadFromServer(),
                accent
        ));

        this.m_142416_(new AnimatedButton(
                outerPad + (bw + gap) * 2,
                topButtonsY,
                bw,
                controlH,
                Component.m_237115_("classmod.admin.save").m_130938_(s -> s.m_131136_(false)),
                btn -> saveToServer(),
                accent
        ));

        this.m_142416_(new AnimatedButton(
                this.f_96543_ - outerPad - bw,
                topButtonsY,
                bw,
                controlH,
                Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)),
                btn -> m_7379_(),
                accent
        ));

        int listTop = topButtonsY + controlH + 10;
        int listBottom = this.f_96544_ - outerPad - 10;
        int rowH = 22;
        // Example: with controlH 20 and height 240 with outerPad 10, listTop is 66 and listBottom
        // is 220, so 154 / 22 gives 7 rows; max(1, ...) keeps at least one row on very small
        // screens.
        int visibleRows = Math.max(1, (listBottom - listTop) / rowH);

        // Reclamps scroll after the list shrinks; with 10 ids and 7 rows the largest scroll is 3,
        // and with fewer ids than rows it is 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, blockedEntityIds.size() - visibleRows)));

        for (int i = 0; i < visibleRows; i++) {
            int idx = i + scroll;
            if (idx >= blockedEntityIds.size()) {
                break;
            }

            int y = listTop + i * rowH;

            this.m_142416_(new AnimatedButton(
                    this.f_96543_ - outerPad - 24,
                    y + 2,
                    20,
                    rowH - 4,
                    Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)),
                    btn -> {
                        // The captured index is checked again because the list may have changed
                        // since the button was built; the rebuild that follows gives every
                        // remaining row a fresh index.
                        if (idx >= 0 && idx < blockedEntityIds.size()) {
                            blockedEntityIds.remove(idx);
                            hasLocalUnsavedChanges = true;
                            refreshWidgets();
                        }
                    },
                    0xFF8888
            ));
        }
    }

    private void openEntityPicker() {
        if (this.f_96541_ == null) {
            return;
        }

        this.f_96541_.m_91152_(new MobEntityPickerScreen(this, selectedId -> {
            // Normalizing before the contains check stops the same entity being added twice in
            // different spellings; blank results are dropped.
            String normalized = MobSpawnRestrictionManager.normalizeEntityId(selectedId);
            if (!normalized.isBlank() && !blockedEntityIds.contains(normalized)) {
                blockedEntityIds.add(normalized);
                hasLocalUnsavedChanges = true;
            }
            // The widgets are rebuilt even when nothing was added, and the picker's second
            // callback also only rebuilds them.
            refreshWidgets();
        }, this::refreshWidgets));
    }

    private void reloadFromServer() {
        // Clearing the flag lets the next revision change in the tick replace the local copy with
        // the server's answer.
        hasLocalUnsavedChanges = false;
        ModNetwork.sendToServer(new AdminRequestMobSpawnRestrictionsPacket());
    }

    private void saveToServer() {
        // Normalizes, drops blanks and removes duplicates while keeping the first occurrence, so
        // the order the admin sees is preserved.
        List<String> cleaned = blockedEntityIds.stream()
                .map(MobSpawnRestrictionManager::normalizeEntityId)
                .filter(id -> !id.isBlank())
                .distinct()
                .toList();

        blockedEntityIds.clear();
        blockedEntityIds.addAll(cleaned);

        // The client data and the packet each get their own copy, so later edits to the local list
        // do not reach either one.
        ClientMobSpawnSettingsData.setBlockedEntityIds(new ArrayList<>(blockedEntityIds));
        ModNetwork.sendToServer(new AdminSaveMobSpawnRestrictionsPacket(new ArrayList<>(blockedEntityIds)));

        hasLocalUnsavedChanges = false;
        refreshWidgets();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = GuiTheme.currentAccent();
        int outerPad = GuiLayout.outerPad(this.f_96543_, this.f_96544_);

        ClassMenuBackgroundRenderer.render(
                g,
                this.f_96543_,
                this.f_96544_,
                Math.min(1.0f, screenTime * 2.0f),
                screenTime + partialTick * 0.05f,
                accent,
                mouseX,
                mouseY
        );

        g.m_280653_(
                this.f_96547_,
                this.f_96539_,
                this.f_96543_ / 2,
                GuiLayout.titleY(this.f_96544_),
                15786188
        );

        // This must match the listTop and listBottom math in refreshWidgets, or the names will not
        // line up with their remove buttons.
        int listTop = 36 + GuiLayout.controlHeight(this.f_96544_) + 10;
        int listBottom = this.f_96544_ - outerPad - 10;
        int listLeft = outerPad;
        int listWidth = this.f_96543_ - outerPad * 2;

        GuiTheme.drawPanel(g, outerPad, listTop - 4, listWidth, listBottom - listTop + 8, accent);

        if (blockedEntityIds.isEmpty()) {
            g.m_280653_(
                    this.f_96547_,
                    Component.m_237115_("classmod.mob.admin.empty"),
                    this.f_96543_ / 2,
                    (listTop + listBottom) / 2,
                    10387552
            );
        } else {
            int rowH = 22;
            int visibleRows = Math.max(1, (listBottom - listTop) / rowH);

            for (int i = 0; i < visibleRows; i++) {
                int idx = i + scroll;
                if (idx >= blockedEntityIds.size()) {
                    break;
                }

                int y = listTop + i * rowH;
                String id = blockedEntityIds.get(idx);
                String line = formatEntityLine(id);

                g.m_280056_(
                        this.f_96547_,
                        this.f_96547_.m_92834_(line, listWidth - 42),
                        listLeft + 8,
                        y + 7,
                        15786188,
                        false
                );
            }
        }

        g.m_280653_(
                this.f_96547_,
                Component.m_237110_("classmod.mob.admin.count", blockedEntityIds.size()),
                this.f_96543_ / 2,
                this.f_96544_ - outerPad - 2,
                13346169
        );

        super.m_88315_(g, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, g, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    private String formatEntityLine(String id) {
        // If the id does not parse into a key, the raw id is shown instead.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null) {
            return id;
        }

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        // Falls back to the raw id when the registry lookup gives null; otherwise it shows the
        // translated name followed by the id in brackets.
        String display = type == null ? id : type.m_20676_().getString();
        return display + "  [" + id + "]";
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int listTop = 36 + GuiLayout.controlHeight(this.f_96544_) + 10;
        int listBottom = this.f_96544_ - GuiLayout.outerPad(this.f_96543_, this.f_96544_) - 10;
        int rowH = 22;
        int visibleRows = Math.max(1, (listBottom - listTop) / rowH);

        // Each wheel step moves two rows; the double result is clamped and then cast to int.
        // Example: scroll 3 and delta 1 give 1, and delta -5 from 0 gives 10, clamped to the
        // maximum.
        scroll = (int) Math.max(
                0,
                Math.min(
                        Math.max(0, blockedEntityIds.size() - visibleRows),
                        scroll - delta * 2
                )
        );

        // The rebuild is needed because the remove buttons hold indices that depend on scroll.
        refreshWidgets();
        return true;
    }

    @Override
    public void m_7379_() {
        // Returns to the screen given to the constructor, but only when the client reference is
        // non-null.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
