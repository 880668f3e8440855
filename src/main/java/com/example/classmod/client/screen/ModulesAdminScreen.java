/*
 * Builds an admin screen that lists six modules as scrollable rows, each with an on/off toggle, a
 * configure button, or both. Toggles send save packets through ModNetwork, and the shown state is
 * always read back from the client-side settings data classes, so the screen never keeps its own
 * copy of whether a module is on. refreshWidgets rebuilds every widget from the current layout,
 * scroll offset and module state, and it runs after toggles, scrolling and any detected state
 * change. Each tick polls the rows for state changes, and rendering draws row text and indicators
 * beneath the rebuilt widgets.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientAuthSettingsData;
import com.example.classmod.client.ClientCharacterProfileSettingsData;
import com.example.classmod.client.ClientMessengerSettingsData;
import com.example.classmod.client.ClientRaceSettingsData;
import com.example.classmod.client.ClientSideSettingsData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.AdminRequestAuthSettingsPacket;
import com.example.classmod.network.AdminRequestCharacterProfileSettingsPacket;
import com.example.classmod.network.AdminRequestMessengerSettingsPacket;
import com.example.classmod.network.AdminSaveAuthSettingsPacket;
import com.example.classmod.network.AdminSaveCharacterProfileSettingsPacket;
import com.example.classmod.network.AdminSaveMessengerSettingsPacket;
import com.example.classmod.network.AdminSaveRaceSettingsPacket;
import com.example.classmod.network.AdminSaveSideSettingsPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModulesAdminScreen extends Screen {
    /**
     * Screen restored by m_7379_, which runs both from the Done button and when the admin check
     * fails.
     */
    private final Screen parent;
    private final List<ModuleRow> rows = new ArrayList<>();
    /**
     * Grows by 0.05 per tick and drives the background animation and the fade-in.
     */
    private float screenTime = 0.0f;
    private int listTop = 0;
    private int listBottom = 0;
    /**
     * Default only; refreshWidgets recomputes it from the control height before any row is placed.
     */
    private int rowHeight = 34;
    private int scroll = 0;
    private int maxScroll = 0;
    /**
     * Width left for row titles and descriptions after the right-hand button group, recomputed on
     * each rebuild.
     */
    private int textWidth = 200;

    public ModulesAdminScreen(Screen parent) {
        super(Component.m_237115_("classmod.modules.title").m_130938_(style -> style.m_131136_(false)));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Resetting the timer replays the fade-in each time this runs.
        screenTime = 0.0f;
        if (!isLocalAdmin()) {
            // Non-admins are sent straight back to the parent, so no rows are built and no
            // requests are sent.
            m_7379_();
            return;
        }
        // Asks the server for three modules' settings before the rows read client copies; replies
        // that change a value are picked up by the tick-time state check.
        ModNetwork.sendToServer(new AdminRequestCharacterProfileSettingsPacket());
        ModNetwork.sendToServer(new AdminRequestAuthSettingsPacket());
        ModNetwork.sendToServer(new AdminRequestMessengerSettingsPacket());
        buildModuleDefinitions();
        refreshWidgets();
    }

    private boolean isLocalAdmin() {
        // False when either reference is null, so a missing client or player also bounces back to
        // the parent.
        return this.f_96541_ != null
                && this.f_96541_.f_91074_ != null
                && this.f_96541_.f_91074_.m_20310_(2);
    }

    /**
     * Order here is display order. A null state or apply means the row has no toggle, and a null
     * opener means it has no configure button.
     */
    private void buildModuleDefinitions() {
        rows.clear();
        rows.add(new ModuleRow("classmod.modules.race", "classmod.modules.race.desc",
                ClientRaceSettingsData::isEnabled,
                this::setRaceEnabled,
                () -> new RaceAdminConfigScreen(this)));
        rows.add(new ModuleRow("classmod.modules.side", "classmod.modules.side.desc",
                ClientSideSettingsData::isEnabled,
                this::setSideEnabled,
                () -> new SideAdminConfigScreen(this)));
        rows.add(new ModuleRow("classmod.modules.profile", "classmod.modules.profile.desc",
                ClientCharacterProfileSettingsData::isEnabled,
                value -> ModNetwork.sendToServer(new AdminSaveCharacterProfileSettingsPacket(value)),
                null));
        rows.add(new ModuleRow("classmod.modules.auth", "classmod.modules.auth.desc",
                ClientAuthSettingsData::isEnabled,
                value -> ModNetwork.sendToServer(new AdminSaveAuthSettingsPacket(value)),
                null));
        rows.add(new ModuleRow("classmod.modules.messenger", "classmod.modules.messenger.desc",
                ClientMessengerSettingsData::isEnabled,
                value -> ModNetwork.sendToServer(new AdminSaveMessengerSettingsPacket(value)),
                null));
        rows.add(new ModuleRow("classmod.modules.mob_spawn", "classmod.modules.mob_spawn.desc",
                null,
                null,
                () -> new MobSpawnRestrictionScreen(this)));
    }

    /**
     * Resends the other race options and entries exactly as the client currently holds them, so
     * only the enabled flag changes, as far as that client copy is current.
     */
    private void setRaceEnabled(boolean enabled) {
        ModNetwork.sendToServer(new AdminSaveRaceSettingsPacket(
                enabled,
                ClientRaceSettingsData.isRequireBeforeClassSelection(),
                ClientRaceSettingsData.isRequireBeforeSideSelection(),
                ClientRaceSettingsData.getEntries()
        ));
    }

    private void setSideEnabled(boolean enabled) {
        ModNetwork.sendToServer(new AdminSaveSideSettingsPacket(
                enabled,
                ClientSideSettingsData.isRequireBeforeClassSelection(),
                ClientSideSettingsData.getEntries()
        ));
    }

    private void refreshWidgets() {
        // Every widget is dropped and recreated, so nothing from an earlier layout or scroll
        // position survives.
        this.m_169413_();

        int outerPadding = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int buttonHeight = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int accentColor = GuiTheme.currentAccent();
        int contentLeft = outerPadding;
        int contentRight = this.f_96543_ - outerPadding;
        int contentWidth = contentRight - contentLeft;

        // Keeps rows between 30 and 48 pixels; a 20-pixel control gives 34.
        rowHeight = GuiLayout.clamp(30, 48, buttonHeight + 14);
        int bottomY = this.f_96544_ - outerPadding - buttonHeight;
        // Three equal buttons split the width after two gaps; with width 301 and gap 6 each gets
        // 96, and the Done button takes the remaining 97 so the row stays flush right.
        int bottomButtonWidth = (contentWidth - gap * 2) / 3;
        this.m_142416_(new AnimatedButton(contentLeft, bottomY, bottomButtonWidth, buttonHeight,
                Component.m_237115_("classmod.modules.enable_all").m_130938_(style -> style.m_131136_(false)),
                button -> setAllModules(true), accentColor));
        this.m_142416_(new AnimatedButton(contentLeft + bottomButtonWidth + gap, bottomY, bottomButtonWidth, buttonHeight,
                Component.m_237115_("classmod.modules.disable_all").m_130938_(style -> style.m_131136_(false)),
                button -> setAllModules(false), accentColor));
        this.m_142416_(new AnimatedButton(contentLeft + (bottomButtonWidth + gap) * 2, bottomY,
                contentWidth - (bottomButtonWidth + gap) * 2, buttonHeight,
                Component.m_237115_("gui.done").m_130938_(style -> style.m_131136_(false)),
                button -> m_7379_(), accentColor));

        listTop = GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + gap + 10;
        // Guarantees at least one row of list height even on very short windows.
        listBottom = Math.max(listTop + rowHeight, bottomY - gap - 4);
        int viewportHeight = Math.max(rowHeight, listBottom - listTop);
        // Six rows of 34 in a 150-pixel viewport give maxScroll 54; a fitting list gives 0.
        maxScroll = Math.max(0, rows.size() * rowHeight - viewportHeight);
        // Re-clamps the saved offset, since a resize can shrink maxScroll below it.
        scroll = GuiLayout.clamp(0, maxScroll, scroll);

        int toggleWidth = GuiLayout.clamp(74, 110, contentWidth / 6);
        int configWidth = GuiLayout.clamp(80, 130, contentWidth / 5);
        int rightGroupWidth = toggleWidth + configWidth + gap * 2;
        int labelWidth = Math.max(40, contentWidth - rightGroupWidth - 12);
        textWidth = labelWidth;

        for (int i = 0; i < rows.size(); i++) {
            ModuleRow row = rows.get(i);
            // Rows are laid out from listTop and shifted up by scroll; listTop 60, row 2, height
            // 34 and scroll 20 give 108.
            int rowTop = listTop + i * rowHeight - scroll;
            // Stored even for rows that get no widgets, because rendering uses it to place and
            // cull text.
            row.y = rowTop;
            // Centres the buttons vertically; a 34-pixel row and 20-pixel button give an offset of
            // 7.
            int widgetY = rowTop + (rowHeight - buttonHeight) / 2;
            // Only rows whose buttons lie wholly inside the list area get widgets
            if (widgetY < listTop || widgetY + buttonHeight > listBottom) {
                continue;
            }
            // The configure button hugs the right edge, and the toggle sits one toggle width plus
            // gap to its left.
            int configX = contentRight - configWidth;
            if (row.opener != null) {
                AnimatedButton configureButton = new AnimatedButton(configX, widgetY, configWidth, buttonHeight,
                        Component.m_237115_("classmod.modules.configure").m_130938_(style -> style.m_131136_(false)),
                        button -> openSubScreen(row), accentColor);
                configureButton.m_257544_(Tooltip.m_257550_(Component.m_237115_(row.descriptionKey)));
                this.m_142416_(configureButton);
                configX -= toggleWidth + gap;
            } else {
                // Rows without a sub-screen put the toggle at the right edge instead of leaving a
                // hole.
                configX = contentRight - toggleWidth;
            }
            if (row.state != null) {
                // The label reflects the supplier at rebuild time, not the value just requested.
                boolean enabled = row.state.getAsBoolean();
                AnimatedButton toggleButton = new AnimatedButton(configX, widgetY, toggleWidth, buttonHeight,
                        toggleLabel(enabled),
                        button -> toggleModule(row), accentColor);
                toggleButton.m_257544_(Tooltip.m_257550_(Component.m_237115_(row.descriptionKey)));
                this.m_142416_(toggleButton);
            }
        }
    }

    private void openSubScreen(ModuleRow row) {
        // The screen is created fresh on each click, with this screen as its parent.
        if (this.f_96541_ != null && row.opener != null) {
            this.f_96541_.m_91152_(row.opener.get());
        }
    }

    private void toggleModule(ModuleRow row) {
        // Rows without both a reader and a writer cannot be toggled, which also guards against
        // stray clicks.
        if (row.state == null || row.apply == null) {
            return;
        }
        // The new value is the negation of what the client data reports now; if that copy changes
        // later, the tick check rebuilds again.
        row.apply.accept(!row.state.getAsBoolean());
        refreshWidgets();
    }

    /**
     * Only rows whose state differs get a packet, so Enable all on already-enabled modules sends
     * nothing.
     */
    private void setAllModules(boolean enabled) {
        for (ModuleRow row : rows) {
            if (row.state == null || row.apply == null) {
                continue;
            }
            if (row.state.getAsBoolean() != enabled) {
                row.apply.accept(enabled);
            }
        }
        refreshWidgets();
    }

    private Component toggleLabel(boolean enabled) {
        return Component.m_237115_(enabled ? "classmod.modules.state.on" : "classmod.modules.state.off")
                .m_130938_(style -> style.m_131136_(false));
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // With this step the fade-in in rendering reaches full opacity after ten ticks.
        screenTime += 0.05f;
        // Runs before the button ticks, so any rebuild happens first and only the new buttons are
        // advanced.
        refreshLabelsIfStateChanged();
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof AnimatedButton b) {
                b.tick(0.05f);
            }
        }
    }

    /**
     * Stops at the first changed row and rebuilds once. Other changed rows update their remembered
     * state on later ticks, one per tick, each causing another rebuild.
     */
    private void refreshLabelsIfStateChanged() {
        for (ModuleRow row : rows) {
            if (row.state == null) {
                continue;
            }
            boolean enabled = row.state.getAsBoolean();
            if (enabled == row.lastKnownState) {
                continue;
            }
            row.lastKnownState = enabled;
            refreshWidgets();
            return;
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int accent = GuiTheme.currentAccent();
        // screenTime doubled and capped at 1, so the fade lasts half a time unit.
        float fadeIn = Math.min(1.0f, screenTime * 2.0f);
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, screenTime, accent, mouseX, mouseY);

        int titleY = GuiLayout.titleY(this.f_96541_, this.f_96544_);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, titleY, 0xEDFAFF);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.modules.subtitle"), this.f_96543_ / 2,
                GuiLayout.subtitleY(this.f_96541_, this.f_96544_),
                0x757E91);

        int frameLeft = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        // Panel extends a few pixels beyond the list on every side and is mirrored horizontally
        // about the screen centre.
        GuiTheme.drawPanel(guiGraphics, frameLeft - 4, listTop - 6, this.f_96543_ - (frameLeft - 4) * 2, listBottom - listTop + 12, accent);
        // The calls before and after the row loop take bounds just inside the panel; rows that
        // only partly overlap the list are still drawn within them.
        guiGraphics.m_280588_(frameLeft - 3, listTop - 5, Math.max(frameLeft - 2, this.f_96543_ - frameLeft + 3), Math.max(listTop - 4, listBottom + 5));
        for (ModuleRow row : rows) {
            // Skips rows lying wholly above or below the list; partly visible ones continue.
            if (row.y + rowHeight < listTop || row.y > listBottom) {
                continue;
            }
            int titleRenderY = row.y + 5;
            // textWidth, computed during the rebuild to leave room for the buttons, is passed with
            // each string.
            String titleText = this.f_96547_.m_92834_(Component.m_237115_(row.titleKey).getString(), textWidth);
            String descText = this.f_96547_.m_92834_(Component.m_237115_(row.descriptionKey).getString(), textWidth);
            guiGraphics.m_280056_(this.f_96547_, titleText, frameLeft + 6, titleRenderY, 0xEDFAFF, false);
            guiGraphics.m_280056_(this.f_96547_, descText, frameLeft + 6, titleRenderY + 11, 0x757E91, false);
            if (row.state != null) {
                // Accent-derived colour when enabled, flat grey when off, drawn as a 3-pixel bar
                // beside the title and description.
                int indicatorColor = row.state.getAsBoolean() ? GuiTheme.highlightFrom(accent) : 0x505A68;
                guiGraphics.m_280509_(frameLeft, titleRenderY - 1, frameLeft + 3, titleRenderY + 19, GuiTheme.withAlpha(0xE6, indicatorColor));
            }
        }
        guiGraphics.m_280618_();

        int scrollbarX = this.f_96543_ - frameLeft + 1;
        GuiTheme.drawScrollbar(guiGraphics, scrollbarX, listTop, listBottom - listTop, scroll, maxScroll, accent);

        // Comes after the panel and rows, so whatever the superclass draws layers over them.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Falls through when nothing can scroll or the pointer is outside the list, letting the
        // superclass handle the event.
        if (maxScroll <= 0 || mouseY < listTop || mouseY > listBottom) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // One unit of delta moves one row; a fractional delta like 0.02 truncates to zero and
        // leaves scroll unchanged.
        int next = GuiLayout.clamp(0, maxScroll, scroll - (int) (delta * rowHeight));
        if (next != scroll) {
            scroll = next;
            // Rebuild needed because widget positions and visibility are fixed at creation.
            refreshWidgets();
        }
        // Reports the event handled even at a limit where the offset did not move.
        return true;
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

    /**
     * Holds one module's translation keys and optional callbacks, plus the remembered state and
     * current y used between ticks and rendering.
     */
    private static final class ModuleRow {
        private final String titleKey;
        private final String descriptionKey;
        private final BooleanSupplier state;
        private final Consumer<Boolean> apply;
        private final Supplier<Screen> opener;
        /**
         * Last state seen by the tick poll; comparing against it decides when to rebuild.
         */
        private boolean lastKnownState;
        /**
         * Top edge from the latest rebuild; it stays 0 until refreshWidgets first runs.
         */
        private int y;

        private ModuleRow(String titleKey,
                          String descriptionKey,
                          BooleanSupplier state,
                          Consumer<Boolean> apply,
                          Supplier<Screen> opener) {
            this.titleKey = titleKey;
            this.descriptionKey = descriptionKey;
            this.state = state;
            this.apply = apply;
            this.opener = opener;
            // Initialised from the supplier so building the rows does not trigger an immediate
            // rebuild on the first tick; stateless rows stay false.
            this.lastKnownState = state != null && state.getAsBoolean();
        }
    }
}
