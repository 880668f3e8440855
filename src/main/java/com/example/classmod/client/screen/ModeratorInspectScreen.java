/*
 * Shows a moderator another player's class, quenta text, active effects and inventory, and lets
 * them remove items from a slot, remove an effect or give an item picked from a registry-wide
 * catalogue. Data arrives only through the static applyServerData, which fills the open screen's
 * fields when the reply is for the same target. The screen asks for that data when its widgets are
 * built, again every 500 ms from the tick override, and right after every action packet it sends.
 * Rendering recomputes the layout each frame and records the effect list and catalogue geometry
 * that the click and scroll handlers read, so those handlers follow the last fully drawn frame.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClassIconColors;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.TaczCompat;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.ModeratorInspectEffectData;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.ModeratorActionPacket;
import com.example.classmod.network.ModeratorInspectRequestPacket;
import com.example.classmod.network.ModeratorInventoryRemovePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class ModeratorInspectScreen extends Screen {
    /**
     * Pixel edge of one square cell, shared by the inventory grid, the armor and offhand slots and
     * the give catalogue. Drawing and click hit tests both use it, so changing it moves both
     * together.
     */
    private static final int SLOT_SIZE = 18;
    private static final int COLS = 9;

    private final Screen parent;
    private final String targetName;

    /**
     * Stays true until the first applyServerData for this target. While it is true, rendering
     * shows only the loading line and returns early, so the profile, inventory and give panels are
     * not drawn and their hit-test geometry is not recorded.
     */
    private boolean loading = true;
    private boolean found = true;

    private String classId = "";
    private String quenta = "";
    private ClassDefinition classDef;

    /**
     * Replaced wholesale by applyServerData. mainItems index i draws in grid row i/9 and column
     * i%9, and only the first 27 are shown.
     */
    private final List<ItemStack> mainItems = new ArrayList<>();
    private final List<ItemStack> armorItems = new ArrayList<>();
    private final List<ModeratorInspectEffectData> activeEffects = new ArrayList<>();
    /**
     * Never null, because applyServerData substitutes ItemStack.f_41583_ for a null argument. That
     * matters because drawInventoryPanel wraps this value in List.of.
     */
    private ItemStack offhandItem = ItemStack.f_41583_;

    /**
     * Three parallel lists, filled together in the constructor. Entry i holds the registry Item,
     * the stack drawn in the catalogue and the encoded string sent when giving. Several entries
     * can share one Item (the TaCZ default stacks), so the selection is tracked by payload string
     * rather than by Item or index.
     */
    private final List<Item> items = new ArrayList<>();
    private final List<ItemStack> itemStacks = new ArrayList<>();
    private final List<String> itemPayloads = new ArrayList<>();
    /**
     * Payload of the chosen catalogue entry, empty until a click. Every catalogue cell with an
     * equal payload is highlighted.
     */
    private String selectedItemId = "";
    /**
     * First visible catalogue row. It is clamped to 0..totalRows-rows both in drawGiveItemPanel
     * and in the scroll handler.
     */
    private int giveScroll = 0;
    /**
     * Advanced by 0.05 on each tick call and reset to 0 by the widget-building override. It drives
     * the background fade-in and the animation time.
     */
    private float screenTime = 0f;

    private EditBox removeCountField;
    private EditBox giveCountField;
    private AnimatedButton removeEffectButton;

    /**
     * Selected inventory slot: type 0 is the main grid, 1 is armor, 2 is the offhand and -1 means
     * none; the index is the position within that group. It survives server refreshes, so it
     * points at a position, not at a particular stack.
     */
    private int selectedSlotType = -1;
    private int selectedSlotIndex = -1;
    /**
     * Index into activeEffects, or -1. applyServerData resets it to -1 when a refreshed list is
     * too short to contain it.
     */
    private int selectedEffectIndex = -1;
    /**
     * Origin and width of the effect list, written by drawProfilePanel on each full render and
     * read by the click handler, so effect clicks match the last drawn frame.
     */
    private int effectListX = 0;
    private int effectListY = 0;
    private int effectListW = 0;
    private int effectRowHeight = 20;

    /**
     * Catalogue origin and size in cells, written only by drawGiveItemPanel. While cols and rows
     * are still 0, the click and scroll hit regions have zero width, so the divisions by
     * givePanelCols cannot run before the first full draw.
     */
    private int givePanelX = 0;
    private int givePanelY = 0;
    private int givePanelCols = 0;
    private int givePanelRows = 0;

    /**
     * These layout values start with defaults, but applyLayoutMetrics overwrites all of them from
     * the window size on every render and every widget rebuild.
     */
    private int padding = 16;
    private int leftPanelWidth = 250;
    private int panelTop = 40;
    private int panelBottom = 0;
    private int rightPanelLeft = 0;
    private int rightPanelRight = 0;
    private int controlH = 20;
    private int actionButtonY = 0;
    /**
     * Minimum gap between inspect requests sent by the periodic tick. Any explicit request also
     * pushes the next automatic one back by this amount.
     */
    private static final long AUTO_REFRESH_INTERVAL_MS = 500L;
    private long nextAutoRefreshAtMs = 0L;

    /**
     * Stores the parent screen to return to and a non-null target name; the title uses the raw
     * argument. Builds the give catalogue once per screen instance by walking the item registry,
     * skipping null and Items.f_41852_.
     */
    public ModeratorInspectScreen(Screen parent, String targetName) {
        super(Component.m_237110_("classmod.moderator.inspect_title", targetName)
                .m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
        this.targetName = targetName == null ? "" : targetName;
        // Build the give-item catalogue; TaCZ guns and ammo are expanded into their default variants.
        StreamSupport.stream(ForgeRegistries.ITEMS.spliterator(), false)
                .filter(item -> item != null && item != Items.f_41852_)
                .forEach(item -> {
                    // Items flagged as TaCZ variants skip the plain one-count entry. Any item may
                    // still contribute default gun and ammo stacks, and each of those becomes its
                    // own catalogue entry paired with the same Item.
                    if (!TaczCompat.isTaczVariantItem(item)) {
                        this.items.add(item);
                        ItemStack stack = new ItemStack(item, 1);
                        this.itemStacks.add(stack);
                        this.itemPayloads.add(TaczCompat.encodedItemId(stack));
                    }
                    for (ItemStack taczGunStack : TaczCompat.defaultGunStacks(item)) {
                        this.items.add(item);
                        this.itemStacks.add(taczGunStack);
                        this.itemPayloads.add(TaczCompat.encodedItemId(taczGunStack));
                    }
                    for (ItemStack taczAmmoStack : TaczCompat.defaultAmmoStacks(item)) {
                        this.items.add(item);
                        this.itemStacks.add(taczAmmoStack);
                        this.itemPayloads.add(TaczCompat.encodedItemId(taczAmmoStack));
                    }
                });
    }

    /**
     * Receives the server's inspect reply. It updates only the currently open screen, and only
     * when that screen is a ModeratorInspectScreen for the same target name, so a reply for a
     * different or closed inspection is dropped. Null strings become empty, null lists leave the
     * matching panel empty, and each stack goes through m_41777_ before it is stored.
     */
    public static void applyServerData(Minecraft mc,
                                       String targetName,
                                       String classId,
                                       String quenta,
                                       List<ItemStack> mainItems,
                                       List<ItemStack> armorItems,
                                       ItemStack offhandItem,
                                       List<ModeratorInspectEffectData> activeEffects,
                                       boolean found) {
        if (mc == null || !(mc.f_91080_ instanceof ModeratorInspectScreen screen)) return;
        // The stored name was made non-null by the constructor, so a null targetName here simply
        // fails the match.
        if (!screen.targetName.equals(targetName)) return;
        screen.loading = false;
        screen.found = found;
        screen.classId = classId == null ? "" : classId;
        screen.quenta = quenta == null ? "" : quenta;
        // An unknown class id leaves classDef null. The profile then shows the no-class line and
        // the accent falls back to the theme colour.
        screen.classDef = screen.classId.isEmpty() ? null : ClassManager.getClass(screen.classId).orElse(null);
        screen.mainItems.clear();
        if (mainItems != null) {
            for (ItemStack stack : mainItems) screen.mainItems.add(stack.m_41777_());
        }
        screen.armorItems.clear();
        if (armorItems != null) {
            for (ItemStack stack : armorItems) screen.armorItems.add(stack.m_41777_());
        }
        screen.offhandItem = offhandItem == null ? ItemStack.f_41583_ : offhandItem.m_41777_();
        screen.activeEffects.clear();
        if (activeEffects != null) {
            screen.activeEffects.addAll(activeEffects);
        }
        // A selection past the end of a shorter refreshed list is cleared. A selection that is
        // still in range stays on that index, even if a different effect now sits there.
        if (screen.selectedEffectIndex >= screen.activeEffects.size()) {
            screen.selectedEffectIndex = -1;
        }
        // Keeps the remove-effect button's f_93623_ flag in step with whether an effect is
        // selected. The button does not exist until the widget-building override has run, hence
        // the null check.
        if (screen.removeEffectButton != null) {
            screen.removeEffectButton.f_93623_ = screen.selectedEffectIndex >= 0;
        }
    }

    /**
     * Builds the widgets from the current layout metrics. Because it can run more than once on the
     * same instance, the text in both count fields is read from the previous boxes and put into
     * the new ones; on the first run the text defaults to "1". It ends by requesting fresh data
     * and rescheduling the periodic refresh.
     */
    @Override
    protected void m_7856_() {
        this.screenTime = 0f;
        applyLayoutMetrics();

        int countFieldW = GuiLayout.clamp(44, 60, this.controlH * 2 + 8);
        int actionW = GuiLayout.clamp(56, 84, this.controlH * 3);
        int actionH = GuiLayout.clamp(this.controlH, 28, this.controlH + 4);

        String previousRemoveCount = this.removeCountField == null ? "1" : this.removeCountField.m_94155_();
        String previousGiveCount = this.giveCountField == null ? "1" : this.giveCountField.m_94155_();
        // Remove-count box at the bottom left of the right panel, with the remove button just to
        // its right. Both act on the slot picked in the inventory area.
        this.removeCountField = new EditBox(this.f_96547_,
                this.rightPanelLeft + 8,
                this.actionButtonY,
                countFieldW,
                this.controlH,
                Component.m_237115_("classmod.moderator.remove_count").m_130938_(s -> s.m_131136_(false)));
        this.removeCountField.m_94144_(previousRemoveCount);
        this.removeCountField.m_94199_(3);
        GuiTheme.styleEditBox(this.removeCountField);
        m_142416_(this.removeCountField);

        m_142416_(new AnimatedButton(
                this.rightPanelLeft + 12 + countFieldW,
                this.actionButtonY - 2,
                actionW,
                actionH,
                Component.m_237115_("classmod.moderator.remove").m_130938_(s -> s.m_131136_(false)),
                btn -> requestRemoveSelected(),
                0xB86F3A));

        // The give-count box and the give button are laid out from the right edge. The button ends
        // 4 px inside rightPanelRight, and the box ends 10 px to the left of the button.
        this.giveCountField = new EditBox(this.f_96547_,
                this.rightPanelRight - actionW - 14 - countFieldW,
                this.actionButtonY,
                countFieldW,
                this.controlH,
                Component.m_237115_("classmod.moderator.count").m_130938_(s -> s.m_131136_(false)));
        this.giveCountField.m_94144_(previousGiveCount);
        this.giveCountField.m_94199_(3);
        GuiTheme.styleEditBox(this.giveCountField);
        m_142416_(this.giveCountField);

        m_142416_(new AnimatedButton(
                this.rightPanelRight - actionW - 4,
                this.actionButtonY - 2,
                actionW,
                actionH,
                Component.m_237115_("classmod.moderator.give").m_130938_(s -> s.m_131136_(false)),
                btn -> giveSelectedItem(),
                0xB86F3A));

        // Done button on the title row, aligned to the right panel edge. It runs m_7379_, the same
        // override used to leave the screen.
        int doneW = GuiLayout.clamp(64, 98, this.controlH * 3);
        m_142416_(new AnimatedButton(this.rightPanelRight - doneW - 4,
                GuiLayout.titleY(this.f_96541_, this.f_96544_) - 2,
                doneW,
                this.controlH,
                Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)),
                btn -> m_7379_(),
                0xB86F3A));

        // Remove-effect button starts with f_93623_ false. Only an effect click or applyServerData
        // switches that flag afterwards.
        this.removeEffectButton = m_142416_(new AnimatedButton(
                this.padding + 8,
                this.actionButtonY - 2,
                GuiLayout.clamp(96, 150, this.leftPanelWidth / 2),
                actionH,
                Component.m_237115_("classmod.moderator.remove_effect").m_130938_(s -> s.m_131136_(false)),
                btn -> removeSelectedEffect(),
                0xB86F3A));
        this.removeEffectButton.f_93623_ = false;

        // Sends the first inspect request; loading stays true until its reply arrives.
        requestServerSyncNow();
    }

    /**
     * On each call, advances the animation clock by 0.05, passes the same step to every
     * AnimatedButton child and sends an inspect request once the wall-clock deadline has passed.
     * The new deadline is counted from now, not from the old deadline, so a late call never causes
     * a burst of catch-up requests.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        this.screenTime += 0.05f;
        for (var child : m_6702_()) {
            if (child instanceof AnimatedButton ab) ab.tick(0.05f);
        }

        long now = System.currentTimeMillis();
        if (now >= this.nextAutoRefreshAtMs) {
            ModNetwork.sendToServer(new ModeratorInspectRequestPacket(this.targetName));
            this.nextAutoRefreshAtMs = now + AUTO_REFRESH_INTERVAL_MS;
        }
    }

    /**
     * Recomputes the layout each frame so that a size change takes effect before anything is
     * drawn. fadeIn reaches 1 when screenTime reaches 0.5, which is after 10 tick calls at 0.05
     * each; t adds the partial tick scaled by the same 0.05 step so the animation moves smoothly
     * between ticks.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        applyLayoutMetrics();
        float fadeIn = Math.min(1.0f, this.screenTime * 2.0f);
        float t = this.screenTime + partialTick * 0.05f;
        // Accent comes from the inspected player's class when it is known, otherwise from the
        // theme. The border colours are derived from it.
        int accent = this.classDef != null ? ClassIconColors.getGlowColor(this.classDef) : GuiTheme.currentAccent();
        int borderAccent = GuiTheme.borderFrom(accent);
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, t, accent, mouseX, mouseY);

        int titleY = GuiLayout.titleY(this.f_96541_, this.f_96544_);
        guiGraphics.m_280137_(this.f_96547_, m_96636_().getString(), this.f_96543_ / 2, titleY, 15786188);
        guiGraphics.m_280509_(this.f_96543_ / 2 - 90, titleY + 11, this.f_96543_ / 2 + 90, titleY + 13, GuiTheme.withAlpha(120, borderAccent));

        int leftX = this.padding;
        int leftY = this.panelTop;
        int panelBottom = this.panelBottom;
        guiGraphics.m_280509_(leftX - 4, leftY - 4, leftX + this.leftPanelWidth + 4, panelBottom, GuiTheme.withAlpha(220, 0x17120F));
        guiGraphics.m_280509_(leftX - 4, leftY - 4, leftX - 1, panelBottom, GuiTheme.withAlpha(150, borderAccent));
        guiGraphics.m_280509_(leftX + this.leftPanelWidth + 3, leftY - 4, leftX + this.leftPanelWidth + 4, panelBottom, GuiTheme.withAlpha(150, borderAccent));

        int rightX = this.rightPanelLeft;
        int rightY = this.panelTop;
        guiGraphics.m_280509_(rightX - 4, rightY - 4, this.f_96543_ - this.padding + 4, panelBottom, GuiTheme.withAlpha(220, 0x17120F));
        guiGraphics.m_280509_(rightX - 4, rightY - 4, rightX - 1, panelBottom, GuiTheme.withAlpha(150, borderAccent));

        // While loading, or when the target was not found, only the frame, a centred message, the
        // inherited draw and the overlay run. The early return skips the panels, so the effect
        // list and catalogue geometry from any earlier full frame stay as they were.
        if (this.loading) {
            guiGraphics.m_280137_(this.f_96547_, Component.m_237115_("classmod.moderator.loading").getString(), this.f_96543_ / 2, this.f_96544_ / 2, 0x9E8060);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
            return;
        }

        if (!this.found) {
            guiGraphics.m_280137_(this.f_96547_, Component.m_237115_("classmod.moderator.player_not_found").getString(), this.f_96543_ / 2, this.f_96544_ / 2, 0x9E8060);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
            return;
        }

        // Order matters here. The panel draws record the hit-test geometry that the input handlers
        // read, and the inherited draw comes after them so whatever it draws lands on top of the
        // panels.
        drawProfilePanel(guiGraphics, accent, borderAccent);
        drawInventoryPanel(guiGraphics, mouseX, mouseY, accent, borderAccent);
        drawGiveItemPanel(guiGraphics, mouseX, mouseY, accent, borderAccent);
        GuiTheme.drawInput(guiGraphics, this.removeCountField, accent);
        GuiTheme.drawInput(guiGraphics, this.giveCountField, accent);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    /**
     * Draws the left column top-down with a running y: heading, target name, class name with
     * wrapped description, quenta, then the effect list. Each wrapped block stops early once y
     * passes a limit based on height (height-80 for the description, height-110 for the quenta),
     * so long text is cut off rather than pushing the effects out of the panel.
     */
    private void drawProfilePanel(GuiGraphics guiGraphics, int accent, int borderAccent) {
        int leftX = this.padding;
        int leftY = this.panelTop;
        int contentX = leftX + 8;
        int y = leftY + 10;

        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.profile").getString(), contentX, y, 0xCBA579);
        guiGraphics.m_280509_(contentX, y + 12, leftX + this.leftPanelWidth - 10, y + 14, GuiTheme.withAlpha(120, borderAccent));
        y += 26;
        guiGraphics.m_280488_(this.f_96547_, this.targetName, contentX, y, 15786188);
        y += 14;

        if (this.classDef != null) {
            guiGraphics.m_280488_(this.f_96547_, this.classDef.getDisplayName(), contentX, y, 0xCBA579);
            y += 14;
            String desc = this.classDef.getDescription();
            // Text wraps to the panel width minus the 8 px indent and an 8 px right margin. With
            // leftPanelWidth 250, lines wrap at 234 px.
            int maxWidth = this.leftPanelWidth - (contentX - leftX) - 8;
            for (var line : this.f_96547_.m_92923_(Component.m_237113_(desc), maxWidth)) {
                guiGraphics.m_280649_(this.f_96547_, line, contentX, y, 0x9E8060, false);
                y += this.f_96547_.f_92713_ + 2;
                if (y > this.f_96544_ - 80) break;
            }
        } else {
            guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.profile.no_class").getString(), contentX, y, 0x9E8060);
        }

        y += 18;
        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.profile.quenta").getString(), contentX, y, 0xCBA579);
        guiGraphics.m_280509_(contentX, y + 12, leftX + this.leftPanelWidth - 10, y + 14, GuiTheme.withAlpha(120, borderAccent));
        y += 18;
        // A null or blank quenta shows a translated placeholder instead of an empty block.
        String quentaText = (this.quenta != null && !this.quenta.isBlank())
                ? this.quenta
                : Component.m_237115_("classmod.profile.quenta_empty").getString();
        int maxWidth = this.leftPanelWidth - (contentX - leftX) - 8;
        for (var line : this.f_96547_.m_92923_(Component.m_237113_(quentaText), maxWidth)) {
            guiGraphics.m_280649_(this.f_96547_, line, contentX, y, 0x9E8060, false);
            y += this.f_96547_.f_92713_ + 2;
            if (y > this.f_96544_ - 110) break;
        }

        y += 12;
        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.effects").getString(), contentX, y, 0xCBA579);
        guiGraphics.m_280509_(contentX, y + 12, leftX + this.leftPanelWidth - 10, y + 14, GuiTheme.withAlpha(120, borderAccent));
        y += 18;
        // Records where the effect list starts even when the list is empty; the click handler
        // checks for an empty list itself.
        this.effectListX = contentX;
        this.effectListY = y;
        this.effectListW = maxWidth;
        if (this.activeEffects.isEmpty()) {
            guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.effects_none").getString(), contentX, y, 0x9E8060);
            return;
        }
        for (int i = 0; i < this.activeEffects.size(); i++) {
            // A row is drawn only if it ends at least 20 px above panelBottom. The click handler
            // applies the same bound, so rows cut off here cannot be selected.
            if (y + this.effectRowHeight > this.panelBottom - 20) break;
            ModeratorInspectEffectData effectData = this.activeEffects.get(i);
            drawEffectRow(guiGraphics, effectData, i, contentX, y, maxWidth);
            // Rows are spaced effectRowHeight + 2 apart, and the click handler divides by this
            // same stride.
            y += this.effectRowHeight + 2;
        }
    }

    /**
     * Draws one effect row. It paints a dark frame, then a fill that uses the selection colour for
     * the selected index, the effect's 16 px icon when one resolves, and the formatted text tinted
     * by category. An id that resolves to no registered effect gets no icon, the default colour
     * and its raw id as the name.
     */
    private void drawEffectRow(GuiGraphics guiGraphics, ModeratorInspectEffectData effectData, int index, int x, int y, int width) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(effectData.effectId()));
        boolean selected = index == this.selectedEffectIndex;

        int accent = this.classDef != null ? ClassIconColors.getGlowColor(this.classDef) : GuiTheme.currentAccent();
        int rowBg = selected
                ? GuiTheme.selectionFill(accent, true, false)
                : GuiTheme.withAlpha(118, 0x211915);
        guiGraphics.m_280509_(x, y, x + width, y + this.effectRowHeight, GuiTheme.withAlpha(188, 0x17120F));
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + this.effectRowHeight - 1, rowBg);

        if (effect != null) {
            // The icon lookup is wrapped so that any exception while resolving the sprite only
            // leaves the row without an icon, rather than aborting the frame.
            try {
                TextureAtlasSprite sprite = this.f_96541_ != null
                        ? this.f_96541_.m_91306_().m_118732_(effect)
                        : null;
                if (sprite != null) {
                    guiGraphics.m_280159_(x + 2, y + 2, 0, 16, 16, sprite);
                }
            } catch (Exception ignored) {
            }
        }

        // Beneficial and harmful effects get their own text colours; neutral and unresolved
        // effects share the default colour.
        MobEffectCategory category = effect != null ? effect.m_19483_() : MobEffectCategory.NEUTRAL;
        int textColor = switch (category) {
            case BENEFICIAL -> 0xA9F5B1;
            case HARMFUL -> 0xFF9C9C;
            default -> 0xCBA579;
        };

        String line = formatEffectLine(effectData);
        guiGraphics.m_280056_(this.f_96547_, line, x + 22, y + 6, textColor, false);
    }

    /**
     * Builds "name level - m:ss". The level is amplifier + 1, and the duration is durationTicks
     * divided by 20 with the remainder dropped. For example, amplifier 1 and 1250 ticks give 62 s,
     * so the line reads "<name> 2 - 1:02"; any negative tick count shows as 0:00.
     */
    private String formatEffectLine(ModeratorInspectEffectData effectData) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(effectData.effectId()));
        String name = effect != null
                ? Component.m_237115_(effect.m_19481_()).getString()
                : effectData.effectId();
        int level = effectData.amplifier() + 1;
        int totalSeconds = Math.max(0, effectData.durationTicks() / 20);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String duration = String.format("%d:%02d", minutes, seconds);
        return name + " " + level + " - " + duration;
    }

    /**
     * Sends action code 8 with the selected effect's id for the target, then asks for an immediate
     * refresh so the list shows the result. Nothing is sent without an in-range selection or when
     * the stored id is blank, and the selection itself is not cleared here.
     */
    private void removeSelectedEffect() {
        if (this.selectedEffectIndex < 0 || this.selectedEffectIndex >= this.activeEffects.size()) return;
        ModeratorInspectEffectData effect = this.activeEffects.get(this.selectedEffectIndex);
        if (effect.effectId().isBlank()) return;
        ModNetwork.sendToServer(new ModeratorActionPacket(
                (byte) 8,
                this.targetName,
                "",
                1,
                effect.effectId(),
                1,
                0
        ));
        requestServerSyncNow();
    }

    /**
     * Draws the 9 by 3 main grid, four armor slots stacked 22 px apart beside it, and the offhand
     * slot 10 px further down. The click handler recomputes these coordinates on its own, so any
     * change to the offsets here (10, 22, 6 and the 8 px gap) has to be copied there.
     */
    private void drawInventoryPanel(GuiGraphics guiGraphics, int mouseX, int mouseY, int accent, int borderAccent) {
        int rightX = this.rightPanelLeft;
        int rightY = this.panelTop;
        int panelBottom = this.panelBottom;
        int contentX = rightX + 8;
        int y = rightY + 10;

        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.inventory").getString(), contentX, y, 0xCBA579);
        guiGraphics.m_280509_(contentX, y + 12, this.f_96543_ - this.padding - 12, y + 14, GuiTheme.withAlpha(120, borderAccent));
        y += 22;

        // Only 3 rows of 9 are drawn, so mainItems indices 0 to 26 appear and anything beyond
        // index 26 is not shown.
        int gridY = y + 6;
        int slotsW = SLOT_SIZE * COLS;
        int gridH = SLOT_SIZE * 3;
        int invBg = GuiTheme.withAlpha(120, 0x211915);
        guiGraphics.m_280509_(contentX - 4, gridY - 4, contentX + slotsW + 4, gridY + gridH + 4, invBg);

        drawSlotGrid(guiGraphics, contentX, gridY, slotsW, gridH, mouseX, mouseY, accent);

        int armorX = contentX + slotsW + 8;
        int armorY = gridY;
        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.armor").getString(), armorX, gridY - 12, 0xCBA579);
        for (int i = 0; i < 4; i++) {
            drawSlot(guiGraphics, armorX, armorY + i * 22, this.armorItems, i, (byte) 1, accent);
        }
        int offhandY = armorY + 4 * 22 + 10;
        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.offhand").getString(), armorX, offhandY - 12, 0xCBA579);
        // The offhand stack is wrapped in a one-element list so that drawSlot can treat it like
        // the armor list, at index 0 with slot type 2.
        drawSlot(guiGraphics, armorX, offhandY, List.of(this.offhandItem), 0, (byte) 2, accent);

        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.remove_hint").getString(), contentX, panelBottom - 28, 0x9E8060);
    }

    /**
     * Lays out the catalogue grid to the right of the inventory block and stores its position and
     * size for the input handlers. Columns come from the free width in 18 px cells, clamped to
     * 4..8; rows fill the height below the grid top minus 40 px, with at least 4. For example, 100
     * px of free width gives 100/18 = 5 columns, and a 230 px vertical span gives (230-40)/18 = 10
     * rows.
     */
    private void drawGiveItemPanel(GuiGraphics guiGraphics, int mouseX, int mouseY, int accent, int borderAccent) {
        int rightX = this.rightPanelLeft;
        int rightY = this.panelTop;
        int panelBottom = this.panelBottom;
        int rightPanelRight = this.rightPanelRight;

        int contentX = rightX + 8;
        int inventoryTop = rightY + 10 + 22 + 6;
        int panelTop = inventoryTop;
        int panelLeft = contentX;
        // Main grid width plus one extra cell and 8 px, which covers the armor column beside the
        // grid. The catalogue starts 12 px past that.
        int inventoryWidth = SLOT_SIZE * COLS + SLOT_SIZE + 8;
        int minPanelX = panelLeft + inventoryWidth + 12;
        int availableWidth = rightPanelRight - minPanelX;
        int cols = Math.max(4, Math.min(8, availableWidth / SLOT_SIZE));
        int rows = Math.max(4, (panelBottom - panelTop - 40) / SLOT_SIZE);
        this.givePanelCols = cols;
        this.givePanelRows = rows;
        // Right-aligns the grid against rightPanelRight, but never places it further left than
        // minPanelX.
        this.givePanelX = Math.max(minPanelX, rightPanelRight - cols * SLOT_SIZE);
        this.givePanelY = panelTop;

        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.moderator.give_item").getString(), this.givePanelX, this.givePanelY - 12, 0xCBA579);
        guiGraphics.m_280509_(this.givePanelX, this.givePanelY - 2, this.givePanelX + cols * SLOT_SIZE, this.givePanelY, GuiTheme.withAlpha(120, borderAccent));

        int panelBg = GuiTheme.withAlpha(120, 0x211915);
        guiGraphics.m_280509_(this.givePanelX - 4, this.givePanelY - 4, this.givePanelX + cols * SLOT_SIZE + 4, this.givePanelY + rows * SLOT_SIZE + 4, panelBg);

        // totalRows is a ceiling division, and the scroll is clamped here as well as in the scroll
        // handler. For example, 1000 entries in 5 columns give 200 rows, so with 10 visible rows
        // giveScroll stays within 0..190. When everything fits, totalRows - rows is negative and
        // the outer max pins the scroll to 0.
        int totalRows = (this.items.size() + cols - 1) / cols;
        this.giveScroll = Math.max(0, Math.min(this.giveScroll, totalRows - rows));
        for (int row = 0; row < rows; row++) {
            int listRow = row + this.giveScroll;
            for (int col = 0; col < cols; col++) {
                int index = listRow * cols + col;
                if (index >= this.items.size()) break;
                Item item = this.items.get(index);
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                // Selection is compared by payload string. The registry-id fallback applies only
                // when the payload list is shorter than the item list.
                String idStr = index < this.itemPayloads.size()
                        ? this.itemPayloads.get(index)
                        : (id != null ? id.toString() : "");
                int x = this.givePanelX + col * SLOT_SIZE;
                int y = this.givePanelY + row * SLOT_SIZE;
                boolean selected = idStr.equals(this.selectedItemId);
                boolean hover = mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
                int bg = selected
                        ? GuiTheme.selectionFill(accent, true, false)
                        : hover
                                ? GuiTheme.withAlpha(190, GuiTheme.steelFrom(accent))
                                : GuiTheme.withAlpha(200, 0x211915);
                guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.withAlpha(210, 0x17120F));
                guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, bg);
                ItemStack stack = this.itemStacks.get(index);
                guiGraphics.m_280480_(stack, x + 2, y + 2);
                guiGraphics.m_280370_(this.f_96547_, stack, x + 2, y + 2);
            }
        }
    }

    /**
     * Draws all 27 main slot backgrounds, whether or not a stack exists, with hover and selection
     * colours. It then draws the item and its decorations only for stacks that exist in mainItems
     * and are not empty.
     */
    private void drawSlotGrid(GuiGraphics guiGraphics, int gridX, int gridY, int slotsW, int gridH, int mouseX, int mouseY, int accent) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLS; col++) {
                int index = row * COLS + col;
                int x = gridX + col * SLOT_SIZE;
                int y = gridY + row * SLOT_SIZE;
                drawSlotBackground(guiGraphics, x, y, index, (byte) 0, mouseX, mouseY, accent);
                if (index < this.mainItems.size()) {
                    ItemStack stack = this.mainItems.get(index);
                    if (!stack.m_41619_()) {
                        guiGraphics.m_280480_(stack, x + 2, y + 2);
                        guiGraphics.m_280370_(this.f_96547_, stack, x + 2, y + 2);
                    }
                }
            }
        }
    }

    /**
     * Used for armor and the offhand. It has the same frame and selection fill as
     * drawSlotBackground but no hover colour, and it also draws the stack. Selection matches on
     * both type and index, so armor index 0 and offhand index 0 never light up together.
     */
    private void drawSlot(GuiGraphics guiGraphics, int x, int y, List<ItemStack> list, int index, byte slotType, int accent) {
        boolean selected = this.selectedSlotType == slotType && this.selectedSlotIndex == index;
        int bg = selected
                ? GuiTheme.selectionFill(accent, true, false)
                : GuiTheme.withAlpha(200, 0x211915);
        guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.withAlpha(210, 0x17120F));
        guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, bg);
        if (index < list.size()) {
            ItemStack stack = list.get(index);
            if (!stack.m_41619_()) {
                guiGraphics.m_280480_(stack, x + 2, y + 2);
                guiGraphics.m_280370_(this.f_96547_, stack, x + 2, y + 2);
            }
        }
    }

    /**
     * Selection is checked before hover, so a selected cell keeps its selection colour while the
     * pointer is over it.
     */
    private void drawSlotBackground(GuiGraphics guiGraphics, int x, int y, int index, byte slotType, int mouseX, int mouseY, int accent) {
        boolean hover = mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
        boolean selected = this.selectedSlotType == slotType && this.selectedSlotIndex == index;
        int bg = selected
                ? GuiTheme.selectionFill(accent, true, false)
                : hover
                        ? GuiTheme.withAlpha(200, GuiTheme.steelFrom(accent))
                        : GuiTheme.withAlpha(200, 0x211915);
        guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.withAlpha(210, 0x17120F));
        guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, bg);
    }

    /**
     * Tests the regions in a fixed order: main grid, armor, offhand, catalogue, effect list. Only
     * a click outside all of them reaches the inherited handler. The grid, armor and offhand
     * coordinates are recomputed here from rightPanelLeft and panelTop and must match
     * drawInventoryPanel; the catalogue and effect list use the geometry recorded during the last
     * full render.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int rightX = this.rightPanelLeft;
        int rightY = this.panelTop;
        int contentX = rightX + 8;
        int gridX = contentX;
        // Equals drawInventoryPanel's gridY: panelTop + 10 for the heading, + 22 below it, + 6 to
        // reach the grid.
        int gridY = rightY + 10 + 22 + 6;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLS; col++) {
                int index = row * COLS + col;
                int x = gridX + col * SLOT_SIZE;
                int y = gridY + row * SLOT_SIZE;
                if (mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE) {
                    selectSlot((byte) 0, index);
                    return true;
                }
            }
        }

        int armorX = gridX + COLS * SLOT_SIZE + 8;
        int armorY = gridY;
        for (int i = 0; i < 4; i++) {
            int y = armorY + i * 22;
            if (mouseX >= armorX && mouseX < armorX + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE) {
                selectSlot((byte) 1, i);
                return true;
            }
        }

        int offhandY = armorY + 4 * 22 + 10;
        if (mouseX >= armorX && mouseX < armorX + SLOT_SIZE && mouseY >= offhandY && mouseY < offhandY + SLOT_SIZE) {
            selectSlot((byte) 2, 0);
            return true;
        }

        if (mouseX >= this.givePanelX && mouseX < this.givePanelX + this.givePanelCols * SLOT_SIZE
                && mouseY >= this.givePanelY && mouseY < this.givePanelY + this.givePanelRows * SLOT_SIZE) {
            // The cell comes from the click offsets. With givePanelX 400, a click at x 437 lands
            // in column (437-400)/18 = 2. The list index adds the scrolled rows, so giveScroll 3,
            // row 1 and 5 columns give (3+1)*5+2 = 22.
            int col = (int) ((mouseX - this.givePanelX) / SLOT_SIZE);
            int row = (int) ((mouseY - this.givePanelY) / SLOT_SIZE);
            int index = (this.giveScroll + row) * this.givePanelCols + col;
            // A click inside the grid but past the last entry falls through to the later checks. A
            // hit on an entry with a blank payload is consumed without changing the selection.
            if (index >= 0 && index < this.items.size()) {
                if (index < this.itemPayloads.size() && !this.itemPayloads.get(index).isBlank()) {
                    this.selectedItemId = this.itemPayloads.get(index);
                }
                return true;
            }
        }

        if (!this.activeEffects.isEmpty()
                && mouseX >= this.effectListX
                && mouseX < this.effectListX + this.effectListW
                && mouseY >= this.effectListY) {
            // Hit test by stride. With rows 20 px high and 22 px apart, an offset of 45 gives
            // index 2 with its row top at +44, which is inside the row. An offset of 42 gives
            // index 1 with its top at +22, but that row ends at +42, so the 2 px gap between rows
            // selects nothing.
            int relativeY = (int) (mouseY - this.effectListY);
            int rowStride = this.effectRowHeight + 2;
            int index = relativeY / rowStride;
            int rowTop = this.effectListY + index * rowStride;
            if (index >= 0 && index < this.activeEffects.size() && mouseY < rowTop + this.effectRowHeight
                    && rowTop + this.effectRowHeight <= this.panelBottom - 20) {
                this.selectedEffectIndex = index;
                if (this.removeEffectButton != null) this.removeEffectButton.f_93623_ = true;
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Only records the choice; nothing is sent until the remove button is pressed.
     */
    private void selectSlot(byte slotType, int index) {
        this.selectedSlotType = slotType;
        this.selectedSlotIndex = index;
    }

    /**
     * Sends the removal for the chosen slot group and index, then refreshes at once. The selection
     * is kept, so repeated presses act on the same slot position.
     */
    private void requestRemove(byte slotType, int index, int count) {
        ModNetwork.sendToServer(new ModeratorInventoryRemovePacket(this.targetName, slotType, index, count));
        requestServerSyncNow();
    }

    /**
     * Does nothing until a slot has been clicked, since both selection fields start at -1.
     */
    private void requestRemoveSelected() {
        if (this.selectedSlotType < 0 || this.selectedSlotIndex < 0) return;
        int count = parseRemoveCount();
        requestRemove((byte) this.selectedSlotType, this.selectedSlotIndex, count);
    }

    /**
     * Reads the remove box as an integer clamped to 1..64. "100" gives 64, "0" or "-5" gives 1,
     * and text that does not parse, including an empty box, also gives 1.
     */
    private int parseRemoveCount() {
        if (this.removeCountField == null) return 1;
        try {
            return Math.max(1, Math.min(64, Integer.parseInt(this.removeCountField.m_94155_().trim())));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Applies the same parsing and the same 1..64 clamp as the remove count, but to the give box.
     */
    private int parseGiveCount() {
        if (this.giveCountField == null) return 1;
        try {
            return Math.max(1, Math.min(64, Integer.parseInt(this.giveCountField.m_94155_().trim())));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Sends action code 3 with the selected payload and the clamped count, then refreshes. Nothing
     * is sent until a catalogue entry has been chosen.
     */
    private void giveSelectedItem() {
        if (this.selectedItemId == null || this.selectedItemId.isEmpty()) return;
        int count = parseGiveCount();
        ModNetwork.sendToServer(new ModeratorActionPacket((byte) 3, this.targetName, this.selectedItemId, count, "", 30, 0));
        requestServerSyncNow();
    }

    /**
     * Sends one inspect request now and moves the periodic deadline 500 ms ahead, so the tick
     * override does not send a second request right after it.
     */
    private void requestServerSyncNow() {
        ModNetwork.sendToServer(new ModeratorInspectRequestPacket(this.targetName));
        this.nextAutoRefreshAtMs = System.currentTimeMillis() + AUTO_REFRESH_INTERVAL_MS;
    }

    /**
     * Scrolls the catalogue only while the pointer is over it. delta is subtracted, so a positive
     * delta moves toward the top. The value is clamped to 0..totalRows-rows as a double and only
     * then cast, so a delta of 0.5 from giveScroll 3 gives 2.5, which truncates to 2.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= this.givePanelX && mouseX < this.givePanelX + this.givePanelCols * SLOT_SIZE
                && mouseY >= this.givePanelY && mouseY < this.givePanelY + this.givePanelRows * SLOT_SIZE) {
            int totalRows = (this.items.size() + this.givePanelCols - 1) / this.givePanelCols;
            this.giveScroll = (int) Math.max(0, Math.min(totalRows - this.givePanelRows, this.giveScroll - delta));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Derives all layout fields from the window size through GuiLayout. The left panel starts at
     * padding, and the right panel starts one padding after the left panel ends, so with padding
     * 16 and leftPanelWidth 250 the right panel begins at x 282 and ends padding short of the
     * right edge. The action row sits on the footer line, and panelBottom stops gap + 2 px above
     * it.
     */
    private void applyLayoutMetrics() {
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        this.controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        this.padding = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        this.leftPanelWidth = GuiLayout.clamp(170, 290, this.f_96543_ / 4);
        this.panelTop = GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + gap;
        this.panelBottom = GuiLayout.footerY(this.f_96544_, this.padding, this.controlH) - gap - 2;
        this.rightPanelLeft = this.leftPanelWidth + this.padding * 2;
        this.rightPanelRight = this.f_96543_ - this.padding;
        this.actionButtonY = GuiLayout.footerY(this.f_96544_, this.padding, this.controlH);
        this.effectRowHeight = GuiLayout.clamp(18, 24, this.controlH);
    }

    /**
     * Passes the stored parent screen to f_96541_.m_91152_ instead of using the inherited
     * behaviour. With no client reference, nothing happens.
     */
    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
