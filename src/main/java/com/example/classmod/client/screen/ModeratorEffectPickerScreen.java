/*
 * Builds two parallel lists, once, from every registered mob effect whose key resolves to a value,
 * sorted by id. m_88315_ draws a scrolling window of these lists, and m_6375_ maps a click back to
 * the same row using the same geometry, storing its id in selectedEffectId. The give button reads
 * the duration and amplifier fields, falling back to 30 and 0 when the text is not a number. It
 * then sends one ModeratorActionPacket for the target name and selected id and returns to parent.
 * m_7379_ only switches back to parent, so closing any other way sends nothing.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.ModeratorActionPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gives an online player a mob effect: the moderator picks an effect of
 * ForgeRegistries.MOB_EFFECTS, enters a duration in seconds and an amplifier, and the screen sends
 * ModeratorActionPacket action 4 (give effect).
 */
public class ModeratorEffectPickerScreen extends Screen {

    /**
     * Row pitch in pixels, used by drawing, click mapping and rowsVisible alike.
     */
    private static final int ROW_HEIGHT = 14;
    /**
     * Serves as the duration field's initial text and as the fallback when that text does not
     * parse.
     */
    private static final int DEFAULT_DURATION_SECONDS = 30;

    private final Screen parent;
    private final String targetPlayerName;
    /**
     * Parallel lists, sorted by effect id: effectIds[i] is the id sent, rowTexts[i] the row shown.
     */
    private final List<String> effectIds = new ArrayList<>();
    private final List<String> rowTexts = new ArrayList<>();
    /**
     * Empty means nothing is chosen; applyAndClose sends only when this is non-empty.
     */
    private String selectedEffectId = "";
    /**
     * Index of the first shown row, not a pixel offset.
     */
    private int scroll = 0;
    private EditBox durationField;
    private EditBox amplifierField;
    /**
     * Advanced by 0.05 in each m_88315_ call, so the fade and the background time follow drawn
     * frames.
     */
    private float screenTime = 0f;

    public ModeratorEffectPickerScreen(Screen parent, String targetPlayerName) {
        super(Component.m_237115_("classmod.moderator.give_effect").m_130938_(style -> style.m_131136_(false)));
        this.parent = parent;
        // A null name becomes an empty string, so the packet and the target line never receive
        // null.
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName;
        // The keys are copied into a new list so they can be sorted by their string form.
        List<ResourceLocation> ids = new ArrayList<>(ForgeRegistries.MOB_EFFECTS.getKeys());
        ids.sort((a, b) -> a.toString().compareTo(b.toString()));
        for (ResourceLocation id : ids) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
            // A key without a value is skipped for both lists, which keeps them the same length
            // and aligned by index.
            if (effect == null) {
                continue;
            }
            effectIds.add(id.toString());
            // Row text is the translated effect name, two spaces, then the id in brackets.
            rowTexts.add(Component.m_237115_(effect.m_19481_()).getString() + "  [" + id + "]");
        }
    }

    @Override
    protected void m_7856_() {
        screenTime = 0f;
        int pad      = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int gap      = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);

        // Both fields and the button sit on the footer row.
        int fieldY = GuiLayout.footerY(f_96544_, pad, controlH);
        // At the full 220 pixels, the amplifier ends at 68 + 44 = 112 and the button starts at 220
        // - 100 = 120, leaving an 8-pixel gap.
        int totalW = Math.min(220, f_96543_ - pad * 2);
        int startX = (f_96543_ - totalW) / 2;
        // Duration 60 wide, an 8 pixel gap, amplifier 44 wide; the button takes the right 100
        // pixels.
        String previousDuration = durationField == null ? String.valueOf(DEFAULT_DURATION_SECONDS) : durationField.m_94155_();
        String previousAmplifier = amplifierField == null ? "0" : amplifierField.m_94155_();
        durationField = new EditBox(f_96547_, startX, fieldY, 60, controlH, Component.m_237115_("classmod.moderator.effect_duration"));
        // Duration takes up to six characters, and the amplifier takes up to three.
        durationField.m_94199_(6);
        durationField.m_94144_(previousDuration);
        GuiTheme.styleEditBox(durationField);
        m_142416_(durationField);
        amplifierField = new EditBox(f_96547_, startX + 68, fieldY, 44, controlH, Component.m_237115_("classmod.moderator.effect_amplifier"));
        amplifierField.m_94199_(3);
        amplifierField.m_94144_(previousAmplifier);
        GuiTheme.styleEditBox(amplifierField);
        m_142416_(amplifierField);
        // The button sits 2 pixels higher, and its height is controlH + gap kept within
        // controlH..28; controlH 20 with gap 6 gives 26, and with gap 12 gives 28.
        m_142416_(new AnimatedButton(startX + totalW - 100, fieldY - 2, 100,
                GuiLayout.clamp(controlH, 28, controlH + gap),
                Component.m_237115_("classmod.moderator.give").m_130938_(s -> s.m_131136_(false)),
                btn -> applyAndClose(),
                0xB86F3A));
    }

    private void applyAndClose() {
        // Nothing is sent until an effect is selected. Clicking with nothing selected leaves the
        // screen open.
        if (!selectedEffectId.isEmpty()) {
            int seconds = parseOr(durationField.m_94155_(), DEFAULT_DURATION_SECONDS);
            int amplifier = parseOr(amplifierField.m_94155_(), 0);
            ModNetwork.sendToServer(new ModeratorActionPacket(ModeratorActionPacket.ACTION_GIVE_EFFECT, targetPlayerName, "", 1, selectedEffectId, seconds, amplifier));
            // After sending, the screen returns to parent.
            m_7379_();
        }
    }

    /**
     * Parses text as an int; text that does not parse gives fallback.
     */
    private static int parseOr(String text, int fallback) {
        try {
            // Surrounding spaces are trimmed, so " 15 " gives 15, while "1.5", "" or "abc" give
            // fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private int listTop() {
        // The list starts 12 pixels plus one content gap below the target line.
        return GuiLayout.subtitleY(f_96541_, f_96544_) + 12 + GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
    }

    private int listWidth(int pad) {
        // For example, width 400 with pad 10 gives min(300, 380) = 300.
        return Math.max(120, Math.min(300, f_96543_ - pad * 2));
    }

    private int rowsVisible(int pad) {
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        // The list ends above the labels of the footer fields.
        int listBottom = GuiLayout.footerY(f_96544_, pad, controlH) - controlH - GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        // For example, a listBottom of 190 and a listTop of 50 give 140 / 14 = 10 rows; at least
        // one row is always shown.
        return Math.max(1, (listBottom - listTop()) / ROW_HEIGHT);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Read before the increment, so the first frame draws at 0. It reaches 1 after ten frames.
        float fadeIn = Math.min(1f, screenTime * 2f);
        screenTime += 0.05f;
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, f_96543_, f_96544_, fadeIn, screenTime + partialTick * 0.05f, accent, mouseX, mouseY);
        guiGraphics.m_280653_(f_96547_, this.f_96539_, f_96543_ / 2, GuiLayout.titleY(f_96541_, f_96544_), 0xF0E0CC);
        // The target line below the title shows the player's name.
        guiGraphics.m_280137_(f_96547_, Component.m_237110_("classmod.moderator.target", targetPlayerName).getString(), f_96543_ / 2, GuiLayout.subtitleY(f_96541_, f_96544_), 0xCBA579);

        int pad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int rowsVisible = rowsVisible(pad);
        // When everything fits, the upper bound is negative and scroll clamps to 0.
        scroll = Math.max(0, Math.min(scroll, effectIds.size() - rowsVisible));
        int y0 = listTop();
        int w = listWidth(pad);
        int x0 = (f_96543_ - w) / 2;

        // This row geometry must match the click test in m_6375_.
        for (int row = 0; row < rowsVisible; row++) {
            int index = row + scroll;
            if (index >= effectIds.size()) break;
            int y = y0 + row * ROW_HEIGHT;
            // Selection is matched by id, so the highlight follows the effect as the list scrolls.
            boolean selected = effectIds.get(index).equals(selectedEffectId);
            boolean hover = mouseX >= x0 && mouseX < x0 + w && mouseY >= y && mouseY < y + ROW_HEIGHT;
            // A selected row takes precedence over hover.
            int bg = selected ? GuiTheme.selectionFill(accent, true, false)
                    : hover ? GuiTheme.withAlpha(0xBE, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(0xC8, 0x211915);
            // The darker full row shows as a 1 pixel border around the inset fill.
            guiGraphics.m_280509_(x0, y, x0 + w, y + ROW_HEIGHT, GuiTheme.withAlpha(0xD2, 0x17120F));
            guiGraphics.m_280509_(x0 + 1, y + 1, x0 + w - 1, y + ROW_HEIGHT - 1, bg);
            // Text is trimmed to w - 8 pixels so it fits inside the 4-pixel margins.
            guiGraphics.m_280488_(f_96547_, f_96547_.m_92834_(rowTexts.get(index), w - 8), x0 + 4, y + 3, 0xF0E0CC);
        }

        // Labels above the two fields
        guiGraphics.m_280488_(f_96547_, Component.m_237115_("classmod.moderator.effect_duration").getString(),
                durationField.m_252754_(), durationField.m_252907_() - 12, 0xCBA579);
        guiGraphics.m_280488_(f_96547_, Component.m_237115_("classmod.moderator.effect_amplifier").getString(),
                amplifierField.m_252754_(), amplifierField.m_252907_() - 12, 0xCBA579);

        GuiTheme.drawInput(guiGraphics, durationField, accent);
        GuiTheme.drawInput(guiGraphics, amplifierField, accent);
        // super runs after the list, labels and inputs, so what it draws lies on top.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, f_96547_, f_96543_, f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int pad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int y0 = listTop();
        int w = listWidth(pad);
        int x0 = (f_96543_ - w) / 2;
        if (mouseX >= x0 && mouseX < x0 + w && mouseY >= y0) {
            // There is no lower bound on mouseY here; rows past the visible ones are rejected
            // below. For example, mouseY = y0 + 20 gives row 1.
            int row = (int) ((mouseY - y0) / ROW_HEIGHT);
            int index = row + scroll;
            if (row < rowsVisible(pad) && index < effectIds.size()) {
                // This only selects the row; nothing is sent until the give button is pressed.
                selectedEffectId = effectIds.get(index);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int pad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        // Each wheel step moves three rows, clamped to 0..size - rowsVisible.
        scroll = (int) Math.max(0, Math.min(effectIds.size() - rowsVisible(pad), scroll - delta * 3));
        return true;
    }

    @Override
    public void m_7379_() {
        // This only returns to parent; no packet is sent.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() { return true; }
}
