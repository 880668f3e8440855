/*
 * Shows a profile screen for one class, with a player portrait, class name, tags and attribute
 * list on the left, and a scrollable column on the right. The scrollable column holds character
 * fields from ClientClassData, the class description and a starter-kit item grid. Layout metrics
 * are recomputed from the window size on setup and on every frame. Setup also measures content
 * height once to fix the scroll range, and the wheel handler moves scrollOffset within that range.
 * Rendering then draws both panels, the scrollbar and the child widgets such as the Done button.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.AttributeNameHelper;
import com.example.classmod.client.ClassIconColors;
import com.example.classmod.client.ClientClassData;
import com.example.classmod.client.ClientRaceSettingsData;
import com.example.classmod.client.ClientSideSettingsData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.data.ClassAttribute;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.StarterKitEntry;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class PlayerProfileScreen extends Screen {
    /**
     * Pixel sizes shared by both panels; a starter-kit cell takes SLOT_SIZE + SLOT_GAP = 22 pixels
     * in each direction.
     */
    private static final int PORTRAIT_SIZE = 80;
    private static final int ROW_HEIGHT = 18;

    private static final int SECTION_GAP = 22;
    private static final int SECTION_HEADER_GAP = 6;
    private static final int LIST_ITEM_GAP = 4;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_GAP = 4;

    private final String classId;
    /**
     * Null when the id has no class; render then draws only the two empty panels and a message.
     */
    private ClassDefinition classDef;
    private ItemStack classIconStack = ItemStack.f_41583_;
    /**
     * Advanced by 0.05 per tick call and reset to 0 in setup; it drives the fade-in and the
     * background animation time.
     */
    private float screenTimeSeconds = 0;

    // Scroll state
    private int scrollOffset = 0;
    /**
     * Upper bound for scrollOffset, set only in setup; the wheel handler clamps scrollOffset to
     * 0..maxScroll.
     */
    private int maxScroll = 0;
    /**
     * Starting values only; applyLayoutMetrics overwrites all four from the window size before
     * they are used.
     */
    private int padding = 16;
    private int leftPanelWidth = 220;
    private int panelTop = 38;
    private int panelBottom = 220;

    public PlayerProfileScreen(String classId) {
        super(Component.m_237115_("classmod.profile.title").m_130938_(s -> s.m_131136_(false)));
        // A null id becomes the empty string, so the lookup below and later code never see null.
        this.classId = classId == null ? "" : classId;
        this.classDef = ClassManager.getClass(this.classId).orElse(null);
        if (this.classDef != null) {
            // When the class is not found, the icon keeps its initial default stack.
            this.classIconStack = new ItemStack(this.classDef.getIconItem(), 1);
        }
    }

    @Override
    protected void m_7856_() {
        // Restarts the fade-in each time the screen is set up, including after a resize.
        screenTimeSeconds = 0;
        applyLayoutMetrics();
        // Scrolling is reset before maxScroll is recomputed, so the offset can never exceed the
        // new bound.
        scrollOffset = 0;
        int rightPanelTop = panelTop + 2;
        int rightPanelBottom = panelBottom - 2;
        int visibleHeight = rightPanelBottom - rightPanelTop;
        int contentHeight = computeContentHeight();
        // For example, content 400 tall in a 180-pixel visible area gives maxScroll 220; content
        // shorter than the area gives 0 and hides the scrollbar.
        maxScroll = Math.max(0, contentHeight - visibleHeight);
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        // Centers a 120-wide Done button on the footer row, tinted with the class glow color or
        // the theme accent when there is no class.
        m_142416_(new AnimatedButton(f_96543_ / 2 - 60, GuiLayout.footerY(f_96544_, padding, controlH),
                120, controlH, Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)),
                btn -> m_7379_(), classDef != null ? ClassIconColors.getGlowColor(classDef) : GuiTheme.currentAccent()));
    }

    private int computeContentHeight() {
        // Without a class only a fixed height is reported, which is normally below the visible
        // area, so nothing scrolls.
        if (classDef == null) return 80;
        // Right panel x is leftPanelWidth + 2 * padding, so this equals width - x - padding - 20.
        int maxW = f_96543_ - (leftPanelWidth + padding * 3) - 20;
        // Same width as renderRightPanel uses, so wrapping and the column count match the drawn
        // content.
        int h = 20;
        String biographyText = getProfileBiographyText();
        h += 24;
        h += 72;
        // Each text block adds a 14-pixel label, its wrapped height at maxW - 8, and a gap; blank
        // fields are measured as the placeholder text that will be drawn.
        h += 14 + wrapHeight(safeProfileValue(ClientClassData.getAppearanceDescription()), maxW - 8) + 6;
        h += 14 + wrapHeight(safeProfileValue(biographyText), maxW - 8) + SECTION_GAP;
        h += 24 + wrapHeight(classDef.getDescription(), maxW) + SECTION_GAP;
        if (!classDef.getStarterKit().isEmpty()) {
            // Columns are how many 22-pixel cells fit, kept between 3 and 7. For example, maxW 200
            // fits 9 and is capped to 7, and maxW 50 fits 2 and is raised to 3.
            int columns = Math.max(3, Math.min(7, maxW / (SLOT_SIZE + SLOT_GAP)));
            // For example, 10 kit entries in 7 columns need ceil(10/7) = 2 rows, adding 24 + 44 +
            // 16 + 22 = 106 pixels.
            int rows = (int) Math.ceil((double) classDef.getStarterKit().size() / columns);
            h += 24 + rows * (SLOT_SIZE + SLOT_GAP) + 16 + 22;
        }
        return h + 40;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Each call adds 0.05, so twenty calls add 1.0 to the timer.
        screenTimeSeconds += 0.05f;
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AnimatedButton animatedButton) {
                // Animated buttons get the same time step so their animation stays in step with
                // the screen timer.
                animatedButton.tick(0.05f);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Layout is reapplied every frame so the panels follow window size changes; the scroll
        // bound itself is only refreshed in setup.
        applyLayoutMetrics();
        // Reaches full opacity once the timer hits 0.5, after ten tick calls.
        float fadeIn = Math.min(1f, screenTimeSeconds * 2f);
        // Adds the partial tick, scaled to the same 0.05 step, so animation moves smoothly between
        // ticks.
        float t = screenTimeSeconds + partialTick * 0.05f;
        int accentRgb = classDef != null ? ClassIconColors.getGlowColor(classDef) : GuiTheme.currentAccent();

        ClassMenuBackgroundRenderer.render(guiGraphics, f_96543_, f_96544_, fadeIn, t, accentRgb, mouseX, mouseY);

        // Title
        guiGraphics.m_280653_(this.f_96547_, m_96636_(), this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        // A 160-pixel underline, 2 pixels tall, drawn just below the title.
        guiGraphics.m_280509_(f_96543_ / 2 - 80, GuiLayout.titleY(this.f_96541_, this.f_96544_) + 11, f_96543_ / 2 + 80, GuiLayout.titleY(this.f_96541_, this.f_96544_) + 13,
                GuiTheme.withAlpha(140, GuiTheme.borderFrom(accentRgb)));

        int leftX = padding;
        int leftY = panelTop;
        GuiTheme.drawPanel(guiGraphics, leftX, leftY, leftPanelWidth, panelBottom - leftY, accentRgb);
        int rightX = leftPanelWidth + padding * 2;
        GuiTheme.drawPanel(guiGraphics, rightX, leftY, this.f_96543_ - rightX - padding, panelBottom - leftY, accentRgb);

        // Both panel renderers dereference classDef, so this branch still draws the widgets and
        // the overlay, then returns before reaching them.
        if (classDef == null) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.profile.no_class"), this.f_96543_ / 2, this.f_96544_ / 2 - 20, 0x9E8060);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
            return;
        }

        // ====== LEFT PANEL: Class details ======
        renderLeftPanel(guiGraphics, leftX, leftY, accentRgb);

        // ====== RIGHT PANEL: Scrollable content ======
        renderRightPanel(guiGraphics, rightX, leftY, panelBottom, accentRgb);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    private void renderLeftPanel(GuiGraphics guiGraphics, int x, int y, int accentRgb) {
        int iconCenterX = x + leftPanelWidth / 2;
        int py = y + 20;

        // Player face (8x8 head from player skin texture)
        int faceX = iconCenterX - 40;
        // The frame is 88 square and offset by 4, leaving a 4-pixel border around the 80-pixel
        // portrait.
        GuiTheme.drawPanel(guiGraphics, iconCenterX - 40 - 4, py - 4, 88, 88, accentRgb);
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            ResourceLocation skin = f_96541_.f_91074_.m_108560_();
            // Scales an 8x8 region of the 64x64 skin at (8,8) up to the portrait size.
            guiGraphics.m_280411_(skin, faceX, py, PORTRAIT_SIZE, PORTRAIT_SIZE, 8f, 8f, 8, 8, 64, 64);
            // Draws the 8x8 region at (40,8) over the first at the same place and size.
            guiGraphics.m_280411_(skin, faceX, py, PORTRAIT_SIZE, PORTRAIT_SIZE, 40f, 8f, 8, 8, 64, 64);
        } else {
            // With no player available, the class icon is drawn at a scale of 5 instead; the pose
            // is pushed and popped so the scale does not leak into later drawing.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(faceX, py, 0.0f);
            guiGraphics.m_280168_().m_85841_(5.0f, 5.0f, 1.0f);
            guiGraphics.m_280480_(classIconStack, 0, 0);
            guiGraphics.m_280370_(this.f_96547_, classIconStack, 0, 0);
            guiGraphics.m_280168_().m_85849_();
        }
        // Steps past the portrait plus a 16-pixel margin; every block below advances py the same
        // way.
        py += PORTRAIT_SIZE + 16;

        // Separator
        guiGraphics.m_280509_(x + 12, py - 2, x + leftPanelWidth - 12, py,
                GuiTheme.withAlpha(120, GuiTheme.borderFrom(accentRgb)));
        py += 10;

        // Class name
        String className = classDef.getDisplayName().toUpperCase();
        guiGraphics.m_280137_(this.f_96547_, className, iconCenterX, py, 0xF0E0CC);
        py += 18;

        // Tags
        if (!classDef.getTags().isEmpty()) {
            String tags = String.join(" * ", classDef.getTags());
            guiGraphics.m_280137_(this.f_96547_, tags, iconCenterX, py, 0x9E8060);
            // The tags line takes 26 pixels, and the row without tags still reserves 18, so the
            // attributes section starts at a similar height.
            py += 26;
        } else {
            py += 18;
        }

        // ====== ATTRIBUTES ======
        if (!classDef.getAttributes().isEmpty()) {
            drawSectionHeader(guiGraphics, x + 10, py, Component.m_237115_("classmod.profile.attributes"), accentRgb);
            py += 24;

            for (ClassAttribute attr : classDef.getAttributes()) {
                // A 3-pixel accent bar marks each attribute row.
                guiGraphics.m_280509_(x + 10, py - 1, x + 13, py + ROW_HEIGHT - 3, GuiTheme.withAlpha(150, GuiTheme.borderFrom(accentRgb)));
                String line = formatAttribute(attr);
                int maxLineW = leftPanelWidth - 34;
                if (this.f_96547_.m_92895_(line) > maxLineW) {
                    // Text that is too wide is clipped to the room left after the ellipsis, but
                    // never below 8 pixels, and "..." is appended.
                    String trimmed = this.f_96547_.m_92834_(line, Math.max(8, maxLineW - this.f_96547_.m_92895_("..."))) + "...";
                    line = trimmed;
                }
                guiGraphics.m_280488_(this.f_96547_, line, x + 20, py, 0xF0E0CC);
                py += LIST_ITEM_GAP + ROW_HEIGHT;
            }
        }
    }

    private void renderRightPanel(GuiGraphics guiGraphics, int x, int y, int panelBottom, int accentRgb) {
        int rightPanelTop = y + 2;
        int rightPanelBottom = panelBottom - 2;
        // Drawing is restricted to the right panel's inner area until the matching call after the
        // grid, so scrolled content cannot spill over the header or footer.
        guiGraphics.m_280588_(x, rightPanelTop, this.f_96543_ - padding, rightPanelBottom);

        // Content starts 10 pixels below the panel top and moves up by scrollOffset.
        int contentY = rightPanelTop - scrollOffset + 10;
        int maxW = this.f_96543_ - x - padding - 20;
        int labelX = x + 14;
        int fullNameLabelW = this.f_96547_.m_92852_(Component.m_237115_("classmod.profile.field.full_name"));
        int characterLabelW = this.f_96547_.m_92852_(Component.m_237115_("classmod.profile.field.character"));
        int ageLabelW = this.f_96547_.m_92852_(Component.m_237115_("classmod.profile.field.age"));
        int raceLabelW = this.f_96547_.m_92852_(Component.m_237115_("classmod.profile.race"));
        int factionLabelW = this.f_96547_.m_92852_(Component.m_237115_("classmod.profile.faction"));
        // Values start 20 pixels right of the widest of the five labels, so they line up in one
        // column in any language.
        int infoValueX = labelX + Math.max(Math.max(fullNameLabelW, characterLabelW), Math.max(Math.max(ageLabelW, raceLabelW), factionLabelW)) + 20;
        // Values always get at least 120 pixels, even when the labels are very wide.
        int infoMaxValueW = Math.max(120, maxW - (infoValueX - x) - 6);

        drawSectionHeader(guiGraphics, x + 10, contentY,
                Component.m_237115_("classmod.profile.character_profile"), accentRgb);
        contentY += 24;
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("classmod.profile.field.full_name"), labelX, contentY, 0xCBA579);
        drawSingleLine(guiGraphics, safeProfileValue(ClientClassData.getFullName()), infoValueX, contentY, infoMaxValueW, 0xF0E0CC);
        contentY += 18;
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("classmod.profile.field.character"), labelX, contentY, 0xCBA579);
        drawSingleLine(guiGraphics, safeProfileValue(ClientClassData.getCharacter()), infoValueX, contentY, infoMaxValueW, 0xF0E0CC);
        contentY += 18;
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("classmod.profile.field.age"), labelX, contentY, 0xCBA579);
        // A zero or negative age is shown as "-".
        String ageText = ClientClassData.getAge() > 0 ? Integer.toString(ClientClassData.getAge()) : "-";
        drawSingleLine(guiGraphics, ageText, infoValueX, contentY, infoMaxValueW, 0xF0E0CC);
        contentY += 18;
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("classmod.profile.race"), labelX, contentY, 0xCBA579);
        drawSingleLine(guiGraphics, resolveRaceName(ClientClassData.getRaceId()), infoValueX, contentY, infoMaxValueW, 0xF0E0CC);
        contentY += 18;
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("classmod.profile.faction"), labelX, contentY, 0xCBA579);
        drawSingleLine(guiGraphics, resolveFactionName(ClientClassData.getSideId()), infoValueX, contentY, infoMaxValueW, 0xF0E0CC);
        contentY += 18;
        // The appearance and biography fields are wrapped paragraphs indented 4 pixels from their
        // labels; the step after each uses the same wrapHeight as computeContentHeight.
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("classmod.profile.field.description"), x + 14, contentY, 0xCBA579);
        contentY += 14;
        wrapDrawString(guiGraphics, safeProfileValue(ClientClassData.getAppearanceDescription()), x + 18, contentY, maxW - 8, 0xCBA579);
        contentY += wrapHeight(safeProfileValue(ClientClassData.getAppearanceDescription()), maxW - 8) + 6;
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("classmod.profile.field.biography"), x + 14, contentY, 0xCBA579);
        contentY += 14;
        String biographyText = getProfileBiographyText();
        wrapDrawString(guiGraphics, safeProfileValue(biographyText), x + 18, contentY, maxW - 8, 0xCBA579);
        contentY += wrapHeight(safeProfileValue(biographyText), maxW - 8) + SECTION_GAP;

        // ====== DESCRIPTION ======
        drawSectionHeader(guiGraphics, x + 10, contentY,
                Component.m_237115_("classmod.profile.description"), accentRgb);
        contentY += 24;

        wrapDrawString(guiGraphics, classDef.getDescription(), x + 14, contentY, maxW, 0xCBA579);
        contentY += wrapHeight(classDef.getDescription(), maxW) + SECTION_GAP;

        // ====== STARTER KIT GRID ======
        if (!classDef.getStarterKit().isEmpty()) {
            drawSectionHeader(guiGraphics, x + 10, contentY,
                    Component.m_237115_("classmod.profile.starter_kit"), accentRgb);
            contentY += 24;

            int gridX = x + 14;
            // Same column rule as computeContentHeight, so the grid and the reserved height agree.
            int columns = Math.max(3, Math.min(7, maxW / (SLOT_SIZE + SLOT_GAP)));

            int slotIndex = 0;
            for (StarterKitEntry e : classDef.getStarterKit()) {
                // Slots fill left to right and then wrap; for example, index 8 in 7 columns lands
                // in column 1 of row 1.
                int col = slotIndex % columns;
                int row = slotIndex / columns;
                int slotX = gridX + col * (SLOT_SIZE + SLOT_GAP);
                int slotY = contentY + row * (SLOT_SIZE + SLOT_GAP);
                drawStarterKitSlot(guiGraphics, slotX, slotY, e, accentRgb);
                slotIndex++;
            }
        }

        // Ends the clipping before the scrollbar so the bar is not scrolled or cut off.
        guiGraphics.m_280618_();

        // Scroll bar
        if (maxScroll > 0) {
            int scrollbarX = this.f_96543_ - padding - 8;
            int scrollbarHeight = rightPanelBottom - rightPanelTop;
            // Thumb length is the visible share of the content, at least 20 pixels. For example, a
            // 180 track with 400 of content gives 180 * 0.45 = 81.
            int thumbHeight = Math.max(20, (int) (scrollbarHeight * ((float) scrollbarHeight / computeContentHeight())));
            // The thumb moves through the rest of the track in proportion to the offset; for
            // example, offset 110 of 220 puts it 49 pixels down the track.
            int thumbY = rightPanelTop + (int) ((scrollbarHeight - thumbHeight) * ((float) scrollOffset / maxScroll));
            guiGraphics.m_280509_(scrollbarX, rightPanelTop, scrollbarX + 2, rightPanelBottom, GuiTheme.withAlpha(100, 0x17120F));
            guiGraphics.m_280509_(scrollbarX - 1, thumbY, scrollbarX + 3, thumbY + thumbHeight, GuiTheme.withAlpha(180, GuiTheme.borderFrom(accentRgb)));
        }

    }

    // ============================================================
    //  HELPERS
    // ============================================================

    private void drawSectionHeader(GuiGraphics guiGraphics, int x, int y, Component title, int accentRgb) {
        guiGraphics.m_280614_(this.f_96547_, title, x, y, 0xF0E0CC, true);
        int titleW = this.f_96547_.m_92852_(title);
        // A 1-pixel underline, 2 pixels below the text, as wide as the title.
        guiGraphics.m_280509_(x, y + this.f_96547_.f_92710_ + 2, x + titleW, y + this.f_96547_.f_92710_ + 3,
                GuiTheme.withAlpha(140, GuiTheme.borderFrom(accentRgb)));
    }

    private void wrapDrawString(GuiGraphics guiGraphics, String text, int x, int y, int maxWidth, int color) {
        // Each wrapped line is drawn at the line height plus 2, the same step wrapHeight uses to
        // measure.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(text), maxWidth)) {
            guiGraphics.m_280649_(this.f_96547_, line, x, y, color, false);
            y += this.f_96547_.f_92710_ + 2;
        }
    }

    private int wrapHeight(String text, int maxWidth) {
        // Height is the number of wrapped lines times the line height plus 2, matching what
        // wrapDrawString advances.
        return this.f_96547_.m_92923_(Component.m_237113_(text), maxWidth).size() * (this.f_96547_.f_92710_ + 2);
    }

    private void drawSingleLine(GuiGraphics guiGraphics, String text, int x, int y, int maxWidth, int color) {
        // Null text is treated as empty so width measuring cannot fail.
        if (text == null) text = "";
        int textWidth = this.f_96547_.m_92895_(text);
        if (textWidth <= maxWidth) {
            guiGraphics.m_280056_(this.f_96547_, text, x, y, color, false);
            return;
        }
        String ellipsis = "...";
        // Keeps at least 8 pixels of text before the ellipsis, even when maxWidth is smaller than
        // the ellipsis itself.
        int available = Math.max(8, maxWidth - this.f_96547_.m_92895_(ellipsis));
        String clipped = this.f_96547_.m_92834_(text, available) + ellipsis;
        guiGraphics.m_280056_(this.f_96547_, clipped, x, y, color, false);
    }

    private String formatAttribute(ClassAttribute attr) {
        net.minecraft.world.entity.ai.attributes.Attribute attributeType =
                ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(attr.getAttributeId()));
        String name = AttributeNameHelper.displayName(attributeType,
                ResourceLocation.m_135820_(attr.getAttributeId()));
        // Produces the name followed by the amount formatted for its operation.
        return name + " " + ClassAttribute.formatDisplayAmount(attr.getAmount(), attr.getOperation());
    }

    private String getItemName(String itemId) {
        net.minecraft.resources.ResourceLocation loc = ResourceLocation.m_135820_(itemId);
        // The raw id is returned whenever it does not parse, has no registered item, or resolves
        // to the Items constant compared against here.
        if (loc == null) return itemId;
        net.minecraft.world.item.Item item = ForgeRegistries.ITEMS.getValue(loc);
        if (item == null || item == Items.f_41852_) return itemId;
        return item.m_41466_().getString();
    }

    private String safeProfileValue(String value) {
        // Null or blank values become the localized "form not filled" text, so every field shows
        // something.
        return value == null || value.isBlank()
                ? Component.m_237115_("classmod.profile.form_not_filled").getString()
                : value;
    }

    private String getProfileBiographyText() {
        String shortBio = ClientClassData.getShortBiography();
        String quenta = ClientClassData.getQuenta();
        // A non-blank quenta wins; otherwise the short biography is returned even if it is null or
        // blank, which safeProfileValue then replaces.
        return quenta != null && !quenta.isBlank() ? quenta : shortBio;
    }

    private String resolveFactionName(String sideId) {
        if (sideId == null || sideId.isBlank()) {
            return Component.m_237115_("classmod.profile.form_not_filled").getString();
        }

        for (String entry : ClientSideSettingsData.getEntries()) {
            // Entries take the form "id|name". The -1 limit keeps trailing empty fields, so
            // "north|" still splits into two parts.
            String[] parts = entry.split("\\|", -1);
            // Ids match case-insensitively after trimming; for example, sideId "NORTH" matches
            // entry "north|Northern Realm" and returns "Northern Realm".
            if (parts.length > 0 && sideId.equalsIgnoreCase(parts[0].trim())) {
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    return parts[1].trim();
                }
                // Only the first matching entry counts; if its name is empty, the search stops and
                // the translation fallback runs.
                break;
            }
        }

        String lowerSideId = sideId.toLowerCase();
        String translationKey = "classmod.side." + lowerSideId;
        Component translated = Component.m_237115_(translationKey);
        String fallback = translated.getString();
        // An untranslated key comes back unchanged, so the raw id is shown instead of the key.
        return fallback.equals(translationKey) ? sideId : fallback;
    }

    private String resolveRaceName(String raceId) {
        if (raceId == null || raceId.isBlank()) {
            return Component.m_237115_("classmod.profile.form_not_filled").getString();
        }

        for (String entry : ClientRaceSettingsData.getEntries()) {
            String[] parts = entry.split("\\|", -1);
            // Same rules as faction lookup: the first matching id, case-insensitive and trimmed,
            // wins, and an empty name falls through to the translation key.
            if (parts.length > 0 && raceId.equalsIgnoreCase(parts[0].trim())) {
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    return parts[1].trim();
                }
                break;
            }
        }

        String lowerRaceId = raceId.toLowerCase();
        String translationKey = "classmod.race." + lowerRaceId;
        Component translated = Component.m_237115_(translationKey);
        String fallback = translated.getString();
        // Falls back to the raw race id when "classmod.race.<id>" has no translation.
        return fallback.equals(translationKey) ? raceId : fallback;
    }

    private void drawStarterKitSlot(GuiGraphics guiGraphics, int x, int y, StarterKitEntry entry, int accentRgb) {
        // A new stack is built from the entry on every frame for each slot.
        ItemStack stack = entry.createStack();
        GuiTheme.drawMiniPanel(guiGraphics, x, y, SLOT_SIZE, SLOT_SIZE, accentRgb);
        // Darkens the slot interior, 2 pixels inside the frame; the item is then drawn 1 pixel in
        // from the slot corner.
        guiGraphics.m_280509_(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, GuiTheme.withAlpha(90, 0x17120F));
        guiGraphics.m_280480_(stack, x + 1, y + 1);
        guiGraphics.m_280370_(this.f_96547_, stack, x + 1, y + 1);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel input counts only at or right of the left panel's right edge, and is consumed
        // there; elsewhere it goes to the base handler.
        if (mouseX >= leftPanelWidth + padding) {
            // Each wheel unit moves 20 pixels, with wheel-up reducing the offset; the result is
            // clamped to 0..maxScroll.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta * 20));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        // Always answers false to this base-class query.
        return false;
    }

    private void applyLayoutMetrics() {
        padding = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        // The left panel is a quarter of the width, clamped to 170..280: 800 gives 200, 1600 gives
        // 280 and 480 gives 170.
        leftPanelWidth = GuiLayout.clamp(170, 280, f_96543_ / 4);
        panelTop = GuiLayout.subtitleY(f_96541_, f_96544_) + 4;
        // Panels end 10 pixels above the footer row holding the Done button.
        panelBottom = GuiLayout.footerY(f_96544_, padding, GuiLayout.controlHeight(f_96541_, f_96544_)) - 10;
    }
}
