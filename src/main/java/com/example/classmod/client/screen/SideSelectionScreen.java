/*
 * Shows a ring split into equal sectors, one per side, with an info panel for the chosen side and
 * confirm and cancel buttons below. Side entries arrive as pipe-separated strings that
 * SectorDef.parse turns into sectors, and two built-in sides are used if none parse.
 * applyAdaptiveLayout computes the ring centre, radii, panel box and button positions into shared
 * fields that both drawing and hit-testing read, so it runs before the buttons are built and again
 * on every m_88315_ call. Clicks and key presses change selectedIndex, m_86600_ eases per-sector
 * hover and selection progress toward it, and confirmSelection sends at most one
 * SetPlayerSidePacket per three-second window.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.AnimationHelper;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.client.ui.LocalImageCache;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.SetPlayerSidePacket;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SideSelectionScreen extends Screen {
    private static final String LOCAL_IMAGE_ROOT = "classmod_images/sides";
    /**
     * Used only by maybeFixMojibake to turn a suspect string back into bytes before decoding them
     * again as UTF-8.
     */
    private static final Charset CP1251 = Charset.forName("windows-1251");

    private final String currentClassId;
    private final boolean requireSelection;
    /**
     * Kept in parse order; sector i covers the i-th equal slice of the ring, going clockwise on
     * screen from the top.
     */
    private final List<SectorDef> sectors = new ArrayList<>();

    /**
     * -1 means nothing is selected, and every reader checks bounds before indexing sectors.
     */
    private int selectedIndex = -1;
    private float screenTime = 0.0f;

    private AnimatedButton confirmButton;

    private int wheelCenterX;
    private int wheelCenterY;
    private int wheelRadius;
    private int wheelInnerRadius;
    private int infoPanelX;
    private int infoPanelY;
    private int infoPanelW;
    private int infoPanelH;
    private int selectedLineY;
    private int buttonsY;
    private int confirmX;
    private int cancelX;
    private int buttonW;
    private int buttonH;
    private boolean showSubtitle = true;
    private boolean compactWheelLabels = false;
    /**
     * Cosine and sine of each sector's boundary and midpoint angle, rebuilt by
     * rebuildWheelTrigonometry with length max(1, sectors.size()).
     */
    private double[] boundaryCos = new double[0];
    private double[] boundarySin = new double[0];
    private double[] midCos = new double[0];
    private double[] midSin = new double[0];
    /**
     * Eased 0..1 progress per sector, moved toward its target by updateSectorAnimations and read
     * by drawFactionWheel.
     */
    private float[] sectorSelectProgress = new float[0];
    private float[] sectorHoverProgress = new float[0];

    /**
     * Static, so it is shared by every instance; keyed by radius, it gains one entry for each
     * distinct radius drawn.
     */
    private static final Map<Integer, int[]> CIRCLE_HALF_WIDTH_CACHE = new HashMap<>();

    private AnimatedButton cancelButton;
    /**
     * Time of the last sent confirmation, or 0 when none is pending; while nonzero,
     * confirmSelection sends nothing, until m_86600_ clears it after 3000 ms.
     */
    private long confirmSentAtMs = 0L;

    public SideSelectionScreen(String currentClassId, String currentSideId, List<String> sideEntries, boolean requireSelection) {
        super(Component.m_237115_("classmod.side.title").m_130938_(style -> style.m_131136_(false)));
        // A null class id becomes empty, so m_7379_ never passes null to ClassSelectionScreen.
        this.currentClassId = currentClassId == null ? "" : currentClassId;
        this.requireSelection = requireSelection;

        // Entries that are null, blank or have an empty id make parse return null and are skipped.
        if (sideEntries != null) {
            for (String entry : sideEntries) {
                SectorDef def = SectorDef.parse(entry);
                if (def != null) {
                    sectors.add(def);
                }
            }
        }

        // Used when no entry parsed, so the ring always has at least one sector and later code can
        // call sectors.get(i).
        if (sectors.isEmpty()) {
            sectors.add(new SectorDef("alliance", "Alliance", "Lawful kingdom faction", "classmod:textures/gui/sides/alliance.png"));
            sectors.add(new SectorDef("horde", "Horde", "Free clans and raiders", "classmod:textures/gui/sides/horde.png"));
        }

        // Matching ignores case and surrounding spaces, because parse lowercases ids and the query
        // is trimmed and lowercased; for example " Horde " finds "horde". If nothing matches, the
        // selection stays at -1.
        if (currentSideId != null && !currentSideId.isBlank()) {
            String query = currentSideId.trim().toLowerCase(Locale.ROOT);
            for (int i = 0; i < sectors.size(); i++) {
                if (sectors.get(i).id.equals(query)) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    protected void m_7856_() {
        screenTime = 0.0f;
        ensureLocalImageFolder();
        m_169413_();
        // Must run before the buttons are created, since they are placed at confirmX, cancelX,
        // buttonsY and buttonW from this pass.
        applyAdaptiveLayout();
        wheelInnerRadius = Math.max(56, (wheelRadius / 2) - 6);
        // Both the trig tables and the animation buffers are sized from sectors.size(), which does
        // not change after the constructor.
        rebuildWheelTrigonometry();
        ensureSectorAnimationBuffers();

        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int startX = this.confirmX;

        confirmButton = m_142416_(new AnimatedButton(
                startX, buttonsY, buttonW, controlH,
                Component.m_237115_("classmod.side.confirm").m_130938_(style -> style.m_131136_(false)),
                btn -> confirmSelection(),
                0xB86F3A
        ));
        // The confirm button's f_93623_ flag follows whether a sector was preselected, and it is
        // updated on every later change of selection.
        confirmButton.f_93623_ = selectedIndex >= 0;
        confirmButton.setOuterGlowEnabled(false);

        // A cancel button exists only when selection is optional; applyAdaptiveLayout then centres
        // a group two buttons wide instead of one.
        if (!requireSelection) {
            cancelButton = m_142416_(new AnimatedButton(
                    cancelX, buttonsY, buttonW, controlH,
                    Component.m_237115_("classmod.gui.cancel").m_130938_(style -> style.m_131136_(false)),
                    btn -> m_7379_(),
                    0xB86F3A
            ));
            cancelButton.setOuterGlowEnabled(false);
        }
    }

    /**
     * Looks up "classmod.side." plus the sector id; getString returning the key itself means no
     * translation exists, so the parsed display name is shown instead.
     */
    private Component getSideLabel(SectorDef sector) {
        String key = "classmod.side." + sector.id;
        Component translated = Component.m_237115_(key);
        String raw = translated.getString();
        if (!raw.equals(key)) {
            return translated;
        }
        return Component.m_237113_(sector.displayName);
    }

    /**
     * Sends only for a valid index and when no confirmation is pending; it then records the time
     * and clears the confirm flag so repeat clicks and presses do nothing.
     */
    private void confirmSelection() {
        if (selectedIndex >= 0 && selectedIndex < sectors.size() && confirmSentAtMs == 0L) {
            ModNetwork.sendToServer(new SetPlayerSidePacket(sectors.get(selectedIndex).id, true));
            confirmSentAtMs = System.currentTimeMillis();
            confirmButton.f_93623_ = false;
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Each call is one 0.05 step of screen time; the same step feeds the sector animations and
        // every AnimatedButton tick below.
        screenTime += 0.05f;
        // Nothing else clears the pending timestamp, so after 3000 ms confirm becomes usable again
        // according to the current selection.
        if (confirmSentAtMs != 0L && System.currentTimeMillis() - confirmSentAtMs > 3000L) {
            confirmSentAtMs = 0L;
            if (confirmButton != null) {
                confirmButton.f_93623_ = selectedIndex >= 0;
            }
        }
        // Mouse position converted from window pixels to GUI coordinates
        int hovered = getSectorIndexAt(
                f_96541_ != null ? f_96541_.f_91067_.m_91589_() * f_96541_.m_91268_().m_85445_() / Math.max(1.0, f_96541_.m_91268_().m_85443_()) : -1.0,
                f_96541_ != null ? f_96541_.f_91067_.m_91594_() * f_96541_.m_91268_().m_85446_() / Math.max(1.0, f_96541_.m_91268_().m_85444_()) : -1.0
        );
        // Hover is recomputed from the live cursor here so that the animations keep easing even
        // between frames.
        updateSectorAnimations(0.05f, hovered);
        for (var child : m_6702_()) {
            if (child instanceof AnimatedButton b) {
                b.tick(0.05f);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Layout is recomputed every frame so the wheel, panel and buttons follow any change in
        // screen size.
        applyAdaptiveLayout();
        int accent = GuiTheme.currentAccent();
        // The fade value min(1, screenTime * 2) reaches 1 at screenTime 0.5, which is ten m_86600_
        // steps of 0.05.
        ClassMenuBackgroundRenderer.renderLowFx(guiGraphics, f_96543_, f_96544_, Math.min(1.0f, this.screenTime * 2.0f), this.screenTime, accent, mouseX, mouseY);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        if (showSubtitle) {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237115_("classmod.side.subtitle"),
                    f_96543_ / 2, GuiLayout.subtitleY(this.f_96541_, this.f_96544_), 0xCBA579);
        }

        drawFactionWheel(guiGraphics, mouseX, mouseY, accent);
        drawSelectedSectorInfo(guiGraphics, accent);

        // Shows the chosen side's label under the content, or the controls hint when nothing is
        // selected.
        if (selectedIndex >= 0 && selectedIndex < sectors.size()) {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237110_("classmod.side.selected", getSideLabel(sectors.get(selectedIndex))),
                    f_96543_ / 2, selectedLineY, 0x9E8060);
        } else {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237115_("classmod.side.controls"),
                    f_96543_ / 2, selectedLineY, 0x9E8060);
        }

        // Children such as the buttons are drawn after the wheel and panel, so they appear on top;
        // the performance overlay comes last.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, f_96543_, f_96544_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // These two key codes confirm only when something is selected; otherwise they fall through
        // to the other checks and super.
        if ((keyCode == 257 || keyCode == 335) && selectedIndex >= 0) {
            confirmSelection();
            return true;
        }
        if (keyCode == 68 || keyCode == 262) {
            if (!sectors.isEmpty()) {
                // Steps forward and wraps; from -1 it lands on 0, and with 3 sectors index 2 goes
                // to (2 + 1 + 3) % 3 = 0.
                selectedIndex = (selectedIndex + 1 + sectors.size()) % sectors.size();
                confirmButton.f_93623_ = selectedIndex >= 0;
                return true;
            }
        }
        if (keyCode == 65 || keyCode == 263) {
            if (!sectors.isEmpty()) {
                // Steps back and wraps; adding size keeps the value non-negative, so with 3
                // sectors index 0 gives 2, while -1 gives (-1 - 1 + 3) % 3 = 1.
                selectedIndex = (selectedIndex - 1 + sectors.size()) % sectors.size();
                confirmButton.f_93623_ = selectedIndex >= 0;
                return true;
            }
        }
        // Consumes key 256 when a choice is required, so super never gets to handle it.
        if (keyCode == 256 && requireSelection) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A press of any mouse button inside the ring selects that sector; presses elsewhere go to
        // super, which reaches the buttons.
        int hovered = getSectorIndexAt(mouseX, mouseY);
        if (hovered >= 0) {
            selectedIndex = hovered;
            confirmButton.f_93623_ = true;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // When a choice is required, this does nothing and the screen stays open; otherwise it
        // returns to ClassSelectionScreen with the stored class id.
        if (requireSelection) {
            return;
        }
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new ClassSelectionScreen(currentClassId));
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws the border and shadow rings, the boundary spokes, each sector's animated highlight and
     * label, then a small panel in the centre with the title.
     */
    private void drawFactionWheel(GuiGraphics g, int mouseX, int mouseY, int accent) {
        // At least 1, matching the length of the trig arrays from rebuildWheelTrigonometry.
        int n = Math.max(1, sectors.size());
        int border = GuiTheme.withAlpha(0xC6, GuiTheme.borderFrom(accent));
        int ringShadow = GuiTheme.withAlpha(0x52, 0x211915);
        int sectorOutlineColor = GuiTheme.lighten(GuiTheme.borderFrom(accent), 0.08f);

        // Two 2-pixel border rings at the outer and inner edges, then two 1-pixel shadow rings set
        // 8 pixels inside them.
        drawAnnulusFast(g, wheelCenterX, wheelCenterY, wheelRadius - 2, wheelRadius, border);
        drawAnnulusFast(g, wheelCenterX, wheelCenterY, wheelInnerRadius, wheelInnerRadius + 2, border);
        drawAnnulusFast(g, wheelCenterX, wheelCenterY, wheelRadius - 9, wheelRadius - 8, ringShadow);
        drawAnnulusFast(g, wheelCenterX, wheelCenterY, wheelInnerRadius + 8, wheelInnerRadius + 9, ringShadow);

        for (int i = 0; i < n; i++) {
            // Spokes run from the inner to the outer radius at each boundary angle from the cached
            // tables.
            int x1 = wheelCenterX + (int) Math.round(boundaryCos[i] * wheelInnerRadius);
            int y1 = wheelCenterY + (int) Math.round(boundarySin[i] * wheelInnerRadius);
            int x2 = wheelCenterX + (int) Math.round(boundaryCos[i] * wheelRadius);
            int y2 = wheelCenterY + (int) Math.round(boundarySin[i] * wheelRadius);
            drawThickLineFast(g, x1, y1, x2, y2, 1, GuiTheme.withAlpha(0x84, GuiTheme.borderFrom(accent)));
        }

        int hovered = getSectorIndexAt(mouseX, mouseY);
        for (int i = 0; i < n; i++) {
            // Sector i spans from 2πi/n − π/2 to 2π(i+1)/n − π/2; with n = 4, sector 1 runs from 0
            // to π/2, the right-to-bottom quarter.
            double start = (Math.PI * 2.0 * i / n) - (Math.PI / 2.0);
            double end = (Math.PI * 2.0 * (i + 1) / n) - (Math.PI / 2.0);
            // Falls back to a plain on or off value if the buffers are shorter than the sector
            // count.
            float selectedProgress = i < sectorSelectProgress.length ? sectorSelectProgress[i] : (i == selectedIndex ? 1f : 0f);
            float hoverProgress = i < sectorHoverProgress.length ? sectorHoverProgress[i] : (i == hovered ? 1f : 0f);
            // Progress above 0.01 counts as visible, so a fully faded sector draws nothing;
            // selection takes precedence over hover.
            boolean isSelected = selectedProgress > 0.01f;
            boolean isHovered = hoverProgress > 0.01f;
            if (isSelected) {
                float easedSelect = AnimationHelper.easeInOutSine(selectedProgress);
                drawSectorFillFast(g, start, end, sectorOutlineColor, easedSelect, true);
                drawSectorOutlineFast(g, start, end, sectorOutlineColor, easedSelect, true);
            } else if (isHovered) {
                float easedHover = AnimationHelper.easeInOutSine(hoverProgress);
                // Hover uses the selection drawing at reduced strength, 45% for the fill and 55%
                // for the outline.
                drawSectorFillFast(g, start, end, sectorOutlineColor, easedHover * 0.45f, false);
                drawSectorOutlineFast(g, start, end, sectorOutlineColor, easedHover * 0.55f, false);
            }

            // Labels sit at the sector's midpoint angle, halfway between the inner and outer
            // radius, lifted 4 pixels to centre the text height.
            int tx = wheelCenterX + (int) Math.round(midCos[i] * ((wheelRadius + wheelInnerRadius) / 2.0));
            int ty = wheelCenterY + (int) Math.round(midSin[i] * ((wheelRadius + wheelInnerRadius) / 2.0));
            // Compact layouts keep labels to 10 characters, others to 18, through shorten.
            String shortName = shorten(getSideLabel(sectors.get(i)).getString(), compactWheelLabels ? 10 : 18);
            int labelColor = isSelected ? GuiTheme.lighten(0xF0E0CC, 0.18f) : (isHovered ? GuiTheme.lighten(0xF0E0CC, 0.08f) : 0xF0E0CC);
            g.m_280137_(this.f_96547_, shortName, tx, ty - 4, labelColor);
        }

        // The centre panel is 18 pixels wider than the inner radius and 36 pixels tall, centred on
        // the ring.
        int centerW = wheelInnerRadius + 18;
        int centerH = 36;
        int centerX = wheelCenterX - centerW / 2;
        int centerY = wheelCenterY - centerH / 2;
        GuiTheme.drawPanelFlat(g, centerX, centerY, centerW, centerH, accent);
        g.m_280653_(this.f_96547_, Component.m_237115_("classmod.side.title"), wheelCenterX, wheelCenterY - 4, 0xCBA579);
    }

    /**
     * Strokes the sector's outer and inner arcs, adds a softer third arc when selected, then draws
     * the two radial edges; every alpha is scaled by strength with a floor of 1, so selected at
     * strength 0.5 gives an outer alpha of (int)(196 * 0.5) = 98.
     */
    private void drawSectorOutlineFast(GuiGraphics g, double start, double end, int outlineColor, float strength, boolean selected) {
        int mainColor = selected ? GuiTheme.lighten(outlineColor, 0.12f) : outlineColor;
        int softColor = GuiTheme.lighten(outlineColor, 0.04f);
        int outerThickness = selected ? 2 : 1;
        int innerThickness = 1;
        int edgeThickness = selected ? 2 : 1;
        int outerAlpha = Math.max(1, (int) ((selected ? 0xC4 : 0x70) * strength));
        int outerSoftAlpha = Math.max(1, (int) ((selected ? 0x36 : 0x1E) * strength));
        int innerAlpha = Math.max(1, (int) ((selected ? 0x8A : 0x4C) * strength));
        int edgeAlpha = Math.max(1, (int) ((selected ? 0xB2 : 0x66) * strength));

        drawArcStrokeFast(g, wheelCenterX, wheelCenterY, wheelRadius - 2, start, end, outerThickness, GuiTheme.withAlpha(outerAlpha, mainColor));
        drawArcStrokeFast(g, wheelCenterX, wheelCenterY, wheelInnerRadius + 2, start, end, innerThickness, GuiTheme.withAlpha(innerAlpha, mainColor));
        if (selected) {
            drawArcStrokeFast(g, wheelCenterX, wheelCenterY, wheelRadius - 5, start, end, 1, GuiTheme.withAlpha(outerSoftAlpha, softColor));
        }

        // Edge points come from Math.cos and Math.sin because start and end are passed in rather
        // than read from the cached tables.
        int ax1 = wheelCenterX + (int) Math.round(Math.cos(start) * wheelInnerRadius);
        int ay1 = wheelCenterY + (int) Math.round(Math.sin(start) * wheelInnerRadius);
        int ax2 = wheelCenterX + (int) Math.round(Math.cos(start) * wheelRadius);
        int ay2 = wheelCenterY + (int) Math.round(Math.sin(start) * wheelRadius);
        int bx1 = wheelCenterX + (int) Math.round(Math.cos(end) * wheelInnerRadius);
        int by1 = wheelCenterY + (int) Math.round(Math.sin(end) * wheelInnerRadius);
        int bx2 = wheelCenterX + (int) Math.round(Math.cos(end) * wheelRadius);
        int by2 = wheelCenterY + (int) Math.round(Math.sin(end) * wheelRadius);
        drawThickLineFast(g, ax1, ay1, ax2, ay2, edgeThickness, GuiTheme.withAlpha(edgeAlpha, mainColor));
        drawThickLineFast(g, bx1, by1, bx2, by2, edgeThickness, GuiTheme.withAlpha(edgeAlpha, mainColor));
    }

    /**
     * Gives the sector a fill look with steps + 1 evenly spaced radial lines (7 when selected, 5
     * when hovered), kept between inner + 5 and outer − 6 so they stay clear of the border rings.
     */
    private void drawSectorFillFast(GuiGraphics g, double start, double end, int color, float strength, boolean selected) {
        int steps = selected ? 6 : 4;
        int thickness = 1;
        // With strength 1 a selected fill gets alpha 0x18 and a hovered one 0x0C, and the value
        // never drops below 1.
        int alpha = Math.max(1, (int) ((selected ? 0x18 : 0x0C) * strength));
        int fillColor = GuiTheme.withAlpha(alpha, GuiTheme.lighten(color, 0.02f));
        int inner = wheelInnerRadius + 5;
        int outer = wheelRadius - 6;

        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double angle = start + (end - start) * t;
            int x1 = wheelCenterX + (int) Math.round(Math.cos(angle) * inner);
            int y1 = wheelCenterY + (int) Math.round(Math.sin(angle) * inner);
            int x2 = wheelCenterX + (int) Math.round(Math.cos(angle) * outer);
            int y2 = wheelCenterY + (int) Math.round(Math.sin(angle) * outer);
            drawThickLineFast(g, x1, y1, x2, y2, thickness, fillColor);
        }
    }

    /**
     * Draws the panel; with no valid selection it shows only the subtitle text, and otherwise it
     * shows the name, an image box and the wrapped description.
     */
    private void drawSelectedSectorInfo(GuiGraphics g, int accent) {
        int panelX = infoPanelX;
        int panelY = infoPanelY;
        int panelW = infoPanelW;
        int panelH = infoPanelH;
        GuiTheme.drawPanelFlat(g, panelX, panelY, panelW, panelH, accent);

        if (selectedIndex < 0 || selectedIndex >= sectors.size()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("classmod.side.subtitle"), panelX + 10, panelY + 10, 0x9E8060, false);
            return;
        }

        SectorDef sector = sectors.get(selectedIndex);
        g.m_280614_(this.f_96547_, getSideLabel(sector), panelX + 10, panelY + 10, 0xF0E0CC, false);

        int imgX = panelX + 10;
        int imgY = panelY + 28;
        int imgW = panelW - 20;
        // The image box height is half the panel height clamped to 44..128, so a 300-pixel panel
        // gives 128 and a 120-pixel panel gives 60.
        int imgH = Math.max(44, Math.min(128, panelH / 2));
        g.m_280509_(imgX - 1, imgY - 1, imgX + imgW + 1, imgY + imgH + 1, GuiTheme.withAlpha(0x96, 0x33261E));
        g.m_280509_(imgX, imgY, imgX + imgW, imgY + imgH, GuiTheme.withAlpha(0xB4, 0x17120F));
        // Resolved on every frame; a null result draws a placeholder instead of an image.
        ResourceLocation sideTexture = sector.resolveTextureLocation(f_96541_);
        if (sideTexture != null) {
            LocalImageCache.TextureSize size = LocalImageCache.getSize(sideTexture);
            // When the cache has no size for the texture, 256 × 256 is assumed for fitting.
            int texW = size != null ? size.width() : 256;
            int texH = size != null ? size.height() : 256;
            drawTextureContain(g, sideTexture, imgX, imgY, imgW, imgH, texW, texH);
        } else {
            drawSidePlaceholder(g, sector, imgX, imgY, imgW, imgH, accent);
        }

        int textY = imgY + imgH + 10;
        // Wraps to the panel width less 20 and stops once the next line would start lower than 14
        // pixels above the panel bottom.
        for (var line : this.f_96547_.m_92923_(Component.m_237113_(sector.description), panelW - 20)) {
            g.m_280649_(this.f_96547_, line, panelX + 10, textY, 0xCBA579, false);
            textY += this.f_96547_.f_92712_ + 1;
            if (textY > panelY + panelH - 14) {
                break;
            }
        }
    }

    /**
     * Fills a vertical gradient tinted by the accent, draws a top line and a darker bottom line,
     * and centres the display name's first letter in upper case, or "?" when the name is blank.
     */
    private void drawSidePlaceholder(GuiGraphics g, SectorDef sector, int x, int y, int w, int h, int accent) {
        int base = GuiTheme.blendRgb(0x0A0B1A, accent, 0.12f);
        int edge = GuiTheme.borderFrom(accent);
        g.m_280024_(x, y, x + w, y + h,
                GuiTheme.withAlpha(0xF5, GuiTheme.lighten(base, 0.08f)),
                GuiTheme.withAlpha(0xF5, GuiTheme.darken(base, 0.18f)));
        g.m_280656_(x, x + w - 1, y, GuiTheme.withAlpha(0x96, edge));
        g.m_280656_(x, x + w - 1, y + h - 1, GuiTheme.withAlpha(0x64, GuiTheme.darken(edge, 0.35f)));
        String mark = sector.displayName.isBlank() ? "?" : sector.displayName.substring(0, 1).toUpperCase(Locale.ROOT);
        g.m_280653_(this.f_96547_, Component.m_237113_(mark), x + (w / 2), y + Math.max(4, (h - 9) / 2), 0xB2C5EF);
    }

    /**
     * Hit-tests the ring: points closer than the inner radius or farther than the outer one give
     * -1. Otherwise the atan2 angle is shifted by +π/2 so that 0 is at the top, as in drawing,
     * then wrapped to [0, 2π) and divided by the slice width.
     */
    private int getSectorIndexAt(double mouseX, double mouseY) {
        if (sectors.isEmpty()) {
            return -1;
        }
        double dx = mouseX - wheelCenterX;
        double dy = mouseY - wheelCenterY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Both radii are inclusive, so a point exactly on an edge still hits.
        if (dist < wheelInnerRadius || dist > wheelRadius) {
            return -1;
        }

        double angle = Math.atan2(dy, dx) + (Math.PI / 2.0);
        if (angle < 0) {
            angle += Math.PI * 2.0;
        }

        // With 4 sectors, a point straight to the right has atan2 0, shifted to π/2, so idx =
        // floor((π/2) / (π/2)) = 1, the sector starting at that boundary.
        int idx = (int) Math.floor(angle / (Math.PI * 2.0 / sectors.size()));
        return idx >= 0 && idx < sectors.size() ? idx : -1;
    }

    /**
     * Strokes a sector's arcs 1 pixel inside the ring edges, then draws thickness − 1 (at least 1)
     * pairs of radial edge lines, each limited to pixels between inner − 1 and outer + 1 from the
     * centre.
     */
    private void drawSectorOutline(GuiGraphics g, int index, int count, int color, int thickness) {
        double start = (Math.PI * 2.0 * index / count) - (Math.PI / 2.0);
        double end = (Math.PI * 2.0 * (index + 1) / count) - (Math.PI / 2.0);

        drawArcStrokeFast(g, wheelCenterX, wheelCenterY, wheelRadius - 1, start, end, thickness, color);
        drawArcStrokeFast(g, wheelCenterX, wheelCenterY, wheelInnerRadius + 1, start, end, thickness, color);

        int radialThickness = Math.max(1, thickness - 1);
        for (int t = 0; t < radialThickness; t++) {
            int innerOffset = wheelInnerRadius + t;
            int outerOffset = wheelRadius - t;

            int sx = wheelCenterX + (int) Math.round(Math.cos(start) * innerOffset);
            int sy = wheelCenterY + (int) Math.round(Math.sin(start) * innerOffset);
            int ex = wheelCenterX + (int) Math.round(Math.cos(start) * outerOffset);
            int ey = wheelCenterY + (int) Math.round(Math.sin(start) * outerOffset);
            drawLineClippedToRing(g, sx, sy, ex, ey, color, wheelCenterX, wheelCenterY, wheelInnerRadius - 1, wheelRadius + 1);

            int sx2 = wheelCenterX + (int) Math.round(Math.cos(end) * innerOffset);
            int sy2 = wheelCenterY + (int) Math.round(Math.sin(end) * innerOffset);
            int ex2 = wheelCenterX + (int) Math.round(Math.cos(end) * outerOffset);
            int ey2 = wheelCenterY + (int) Math.round(Math.sin(end) * outerOffset);
            drawLineClippedToRing(g, sx2, sy2, ex2, ey2, color, wheelCenterX, wheelCenterY, wheelInnerRadius - 1, wheelRadius + 1);
        }
    }

    /**
     * A full circle as a single arc from 0 to 2π.
     */
    private void drawCircleStrokeFast(GuiGraphics g, int cx, int cy, int radius, int thickness, int color) {
        drawArcStrokeFast(g, cx, cy, radius, 0.0, Math.PI * 2.0, thickness, color);
    }

    /**
     * Fills a ring row by row from cached half widths: rows within the inner radius draw two spans
     * that leave the hole, and rows beyond it draw one full span. Radii are ordered and clamped
     * first; for example inner 2 and outer 4 on the centre row fill x from cx − 4 to cx − 3 and
     * from cx + 3 to cx + 4.
     */
    private void drawAnnulusFast(GuiGraphics g, int cx, int cy, int innerRadius, int outerRadius, int color) {
        int inner = Math.max(0, Math.min(innerRadius, outerRadius));
        int outer = Math.max(inner, outerRadius);
        int[] outerWidths = getCircleHalfWidths(outer);
        int[] innerWidths = inner > 0 ? getCircleHalfWidths(inner) : null;
        for (int dy = -outer; dy <= outer; dy++) {
            int outerW = outerWidths[dy + outer];
            int innerW = innerWidths != null && Math.abs(dy) <= inner ? innerWidths[dy + inner] : -1;
            int y = cy + dy;
            if (innerW >= 0) {
                g.m_280509_(cx - outerW, y, cx - innerW, y + 1, color);
                g.m_280509_(cx + innerW + 1, y, cx + outerW + 1, y + 1, color);
            } else {
                g.m_280509_(cx - outerW, y, cx + outerW + 1, y + 1, color);
            }
        }
    }

    /**
     * Thickness comes from parallel 1-pixel lines offset vertically for mostly horizontal lines
     * and horizontally otherwise; offsets run from −t/2 to t/2, so thickness 2 draws 3 lines.
     */
    private void drawThickLineFast(GuiGraphics g, int x0, int y0, int x1, int y1, int thickness, int color) {
        int safeThickness = Math.max(1, thickness);
        if (safeThickness == 1) {
            drawLineFast(g, x0, y0, x1, y1, color);
            return;
        }

        boolean horizontalish = Math.abs(x1 - x0) >= Math.abs(y1 - y0);
        int radius = safeThickness / 2;
        for (int offset = -radius; offset <= radius; offset++) {
            if (horizontalish) {
                drawLineFast(g, x0, y0 + offset, x1, y1 + offset, color);
            } else {
                drawLineFast(g, x0 + offset, y0, x1 + offset, y1, color);
            }
        }
    }

    /**
     * Approximates the arc with straight chords about 4.8 pixels long and never fewer than 12; a
     * full circle of radius 100 gives ceil(628.3 / 4.8) = 131 chords. Each extra unit of thickness
     * repeats the arc 1 pixel further in.
     */
    private void drawArcStrokeFast(GuiGraphics g, int cx, int cy, int radius, double start, double end, int thickness, int color) {
        int steps = Math.max(12, (int) Math.ceil(radius * Math.abs(end - start) / 4.8));
        for (int t = 0; t < thickness; t++) {
            int r = Math.max(1, radius - t);
            int prevX = cx + (int) Math.round(Math.cos(start) * r);
            int prevY = cy + (int) Math.round(Math.sin(start) * r);
            for (int i = 1; i <= steps; i++) {
                double a = start + (end - start) * (i / (double) steps);
                int x = cx + (int) Math.round(Math.cos(a) * r);
                int y = cy + (int) Math.round(Math.sin(a) * r);
                drawLineFast(g, prevX, prevY, x, y, color);
                prevX = x;
                prevY = y;
            }
        }
    }

    /**
     * Integer Bresenham line that fills one 1 × 1 rectangle per pixel, both endpoints included;
     * err tracks how far the drawn pixel strays from the ideal line.
     */
    private void drawLineFast(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;
        while (true) {
            g.m_280509_(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) {
                break;
            }
            int e2 = err * 2;
            // Steps x when the doubled error allows it and y when that allows it, so diagonal
            // moves take both steps in one pass.
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * The same Bresenham walk, but a pixel is plotted only if its squared distance from the centre
     * lies within [minR², maxR²], which avoids a square root per pixel.
     */
    private void drawLineClippedToRing(GuiGraphics g, int x0, int y0, int x1, int y1, int color, int cx, int cy, int minRadius, int maxRadius) {
        int minR = Math.max(0, minRadius);
        int maxR = Math.max(minR, maxRadius);
        int minR2 = minR * minR;
        int maxR2 = maxR * maxR;

        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        int x = x0;
        int y = y0;
        while (true) {
            int rx = x - cx;
            int ry = y - cy;
            int d2 = rx * rx + ry * ry;
            if (d2 >= minR2 && d2 <= maxR2) {
                g.m_280509_(x, y, x + 1, y + 1, color);
            }
            if (x == x1 && y == y1) {
                break;
            }
            int e2 = err * 2;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * Long text keeps maxChars − 3 characters plus "...", so a 14-character label with a limit of
     * 10 becomes 7 characters and "..."; at least one character is always kept.
     */
    private String shorten(String text, int maxChars) {
        if (text == null) {
            return "";
        }
        return text.length() <= maxChars ? text : text.substring(0, Math.max(1, maxChars - 3)) + "...";
    }

    /**
     * Scales the texture to fit inside the box while keeping its aspect ratio, then centres it; a
     * 256 × 256 texture in a 200 × 64 box gets scale 0.25 and is drawn 64 × 64 at boxX + 68.
     */
    private void drawTextureContain(GuiGraphics g, ResourceLocation texture, int boxX, int boxY, int boxW, int boxH, int texW, int texH) {
        int safeTexW = Math.max(1, texW);
        int safeTexH = Math.max(1, texH);
        float scale = Math.min((float) boxW / safeTexW, (float) boxH / safeTexH);
        int drawW = Math.max(1, Math.round(safeTexW * scale));
        int drawH = Math.max(1, Math.round(safeTexH * scale));
        int drawX = boxX + (boxW - drawW) / 2;
        int drawY = boxY + (boxH - drawH) / 2;
        // UVs cover the whole texture, from 0,0 to its full width and height.
        g.m_280411_(texture, drawX, drawY, drawW, drawH, 0.0f, 0.0f, safeTexW, safeTexH, safeTexW, safeTexH);
    }

    /**
     * Precomputes the cosine and sine of each sector boundary, which drawFactionWheel uses for
     * spokes, and of each midpoint, which places the labels.
     */
    private void rebuildWheelTrigonometry() {
        int n = Math.max(1, sectors.size());
        boundaryCos = new double[n];
        boundarySin = new double[n];
        midCos = new double[n];
        midSin = new double[n];
        for (int i = 0; i < n; i++) {
            double boundaryAngle = (Math.PI * 2.0 * i / n) - (Math.PI / 2.0);
            boundaryCos[i] = Math.cos(boundaryAngle);
            boundarySin[i] = Math.sin(boundaryAngle);

            // The midpoint uses i + 0.5 slices, halfway between boundaries i and i + 1.
            double midAngle = (Math.PI * 2.0 * (i + 0.5) / n) - (Math.PI / 2.0);
            midCos[i] = Math.cos(midAngle);
            midSin[i] = Math.sin(midAngle);
        }
    }

    /**
     * Resizes both buffers to max(1, size) and keeps existing values; the first call finds length
     * 0, so it always resizes. When the selection buffer is freshly sized, the selected sector
     * starts at full progress, so a preselected side shows at once without fading in.
     */
    private void ensureSectorAnimationBuffers() {
        int n = Math.max(1, sectors.size());
        boolean selectResized = sectorSelectProgress.length != n;
        if (selectResized) {
            float[] prev = sectorSelectProgress;
            sectorSelectProgress = new float[n];
            for (int i = 0; i < Math.min(prev.length, n); i++) {
                sectorSelectProgress[i] = prev[i];
            }
        }
        if (sectorHoverProgress.length != n) {
            float[] prev = sectorHoverProgress;
            sectorHoverProgress = new float[n];
            for (int i = 0; i < Math.min(prev.length, n); i++) {
                sectorHoverProgress[i] = prev[i];
            }
        }

        for (int i = 0; i < n; i++) {
            if (selectResized && i == selectedIndex) {
                sectorSelectProgress[i] = Math.max(sectorSelectProgress[i], 1.0f);
            }
        }
    }

    /**
     * Each sector eases toward 1 if it is selected or hovered and toward 0 otherwise; hover moves
     * at rate 5.5 and selection at 4.0 through smoothLerp.
     */
    private void updateSectorAnimations(float deltaTime, int hoveredIndex) {
        ensureSectorAnimationBuffers();
        for (int i = 0; i < sectors.size(); i++) {
            float targetSelect = i == selectedIndex ? 1.0f : 0.0f;
            float targetHover = i == hoveredIndex ? 1.0f : 0.0f;
            sectorSelectProgress[i] = AnimationHelper.smoothLerp(sectorSelectProgress[i], targetSelect, 4.0f, deltaTime);
            sectorHoverProgress[i] = AnimationHelper.smoothLerp(sectorHoverProgress[i], targetHover, 5.5f, deltaTime);
        }
    }

    private void ensureLocalImageFolder() {
        LocalImageCache.ensureFolder(this.f_96541_, LOCAL_IMAGE_ROOT);
    }

    /**
     * Builds the whole layout from screen size: the title area on top, the selected-side line just
     * above the footer buttons, and the content area between them, holding either the wheel beside
     * the panel or the wheel stacked above it.
     */
    private void applyAdaptiveLayout() {
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96543_, this.f_96544_);
        buttonH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        buttonsY = GuiLayout.footerY(this.f_96544_, pad, buttonH);
        // The subtitle appears only on screens at least 290 tall, which also moves the top of the
        // content area.
        showSubtitle = this.f_96544_ >= 290;
        int titleAreaBottom = (showSubtitle
                ? GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 14
                : GuiLayout.titleY(this.f_96541_, this.f_96544_) + 16) + gap;
        // The selected-side line sits one font line plus 6 pixels above the buttons, and content
        // ends 6 pixels above that line.
        selectedLineY = buttonsY - this.f_96547_.f_92712_ - 6;
        int contentBottom = selectedLineY - 6;
        int contentH = Math.max(96, contentBottom - titleAreaBottom);

        // The left column takes about 48% of the width, at least 180, and is capped so the right
        // side keeps 220 plus the gap; at width 800 with pad 10 and gap 8 this gives leftW 384,
        // rightX 402 and rightW 388.
        int leftW = Math.max(180, (int) (this.f_96543_ * 0.48f));
        int maxLeftW = this.f_96543_ - pad * 2 - 220 - gap;
        leftW = Math.min(leftW, Math.max(180, maxLeftW));
        if (leftW > this.f_96543_ - pad * 2) {
            leftW = this.f_96543_ - pad * 2;
        }
        int rightX = pad + leftW + gap;
        int rightW = this.f_96543_ - rightX - pad;

        // Narrow or short screens put the wheel above the info panel
        boolean stacked = rightW < 220 || contentH < 220 || this.f_96544_ < 320 || this.f_96543_ < 500;
        // Labels are shortened more whenever the layout is stacked or the screen is under 320
        // tall.
        compactWheelLabels = stacked || this.f_96544_ < 320;
        if (stacked) {
            // The stacked wheel area takes 52% of the content height, clamped to 58..170; if the
            // panel would be under 44 tall, the wheel area shrinks (to at least 52) to give the
            // panel room.
            int topH = GuiLayout.clamp(58, 170, (int) (contentH * 0.52f));
            int panelH = Math.max(36, contentH - topH - gap);
            if (panelH < 44) {
                topH = Math.max(52, contentH - 44 - gap);
                panelH = Math.max(30, contentH - topH - gap);
            }
            int bottomY = titleAreaBottom + topH + gap;
            wheelCenterX = this.f_96543_ / 2;
            wheelCenterY = titleAreaBottom + topH / 2;
            // In the stacked layout the radius is half the smaller of the usable width and wheel
            // area, less 10, clamped to 44..132; a 170-tall area on a wide screen gives 75.
            wheelRadius = Math.max(44, Math.min(132, Math.min(this.f_96543_ - pad * 2, topH) / 2 - 10));
            infoPanelX = pad;
            infoPanelY = bottomY;
            infoPanelW = this.f_96543_ - pad * 2;
            infoPanelH = panelH;
        } else {
            wheelCenterX = pad + leftW / 2;
            wheelCenterY = titleAreaBottom + contentH / 2;
            // Side by side, the radius is half the smaller of the left column and content height,
            // less 14, clamped to 78..160.
            wheelRadius = Math.max(78, Math.min(160, Math.min(leftW, contentH) / 2 - 14));
            infoPanelX = rightX;
            infoPanelY = titleAreaBottom;
            infoPanelW = rightW;
            infoPanelH = contentH;
        }
        // The inner radius is half the outer radius less 6, at least 26; an outer radius of 160
        // gives 74.
        wheelInnerRadius = Math.max(26, wheelRadius / 2 - 6);

        // Buttons are 76 to 110 wide and are centred as a group of one button, or two buttons with
        // a gap between them.
        buttonW = Math.max(76, Math.min(110, (this.f_96543_ - pad * 2 - gap) / 2));
        int groupW = requireSelection ? buttonW : buttonW * 2 + gap;
        int startX = (this.f_96543_ - groupW) / 2;
        confirmX = startX;
        cancelX = startX + buttonW + gap;
        // Buttons that already exist are moved to the new positions on each pass.
        if (confirmButton != null) {
            confirmButton.m_252865_(confirmX);
            confirmButton.m_253211_(buttonsY);
        }
        if (cancelButton != null) {
            cancelButton.m_252865_(cancelX);
            cancelButton.m_253211_(buttonsY);
        }
    }

    /**
     * Caches, for each row offset dy, the half width floor(sqrt(r² − dy²)); for r = 4, the rows 0,
     * ±2 and ±4 give 4, 3 and 0.
     */
    private static int[] getCircleHalfWidths(int radius) {
        return CIRCLE_HALF_WIDTH_CACHE.computeIfAbsent(radius, r -> {
            int[] spans = new int[r * 2 + 1];
            int rr = r * r;
            for (int dy = -r; dy <= r; dy++) {
                spans[dy + r] = (int) Math.sqrt(Math.max(0, rr - dy * dy));
            }
            return spans;
        });
    }

    /**
     * One parsed side: a lowercase id, the display name and description after optional text
     * repair, and at most one texture source, either a resource location or a local reference
     * string.
     */
    private static final class SectorDef {
        /**
         * A lowercase namespace, a colon, then a path, with letters, digits, dot, underscore and
         * hyphen, and slashes allowed in the path.
         */
        private static final Pattern RESOURCE_REF_PATTERN = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9_./-]+$");
        private final String id;
        private final String displayName;
        private final String description;
        private final ResourceLocation resourceTextureLocation;
        private final String localTextureRef;

        private SectorDef(String id, String displayName, String description, String texture) {
            this.id = id;
            // A blank display name falls back to the id.
            this.displayName = displayName == null || displayName.isBlank() ? id : maybeFixMojibake(displayName);
            this.description = description == null ? "" : maybeFixMojibake(description);

            // Texture text is sorted in order: blank means none, an absolute path or anything not
            // shaped like namespace:path becomes a local reference, and a match for the pattern
            // becomes a resource location.
            String cleaned = texture == null ? "" : texture.trim();
            if (cleaned.isBlank()) {
                this.resourceTextureLocation = null;
                this.localTextureRef = "";
            } else if (isLikelyAbsolutePath(cleaned)) {
                this.resourceTextureLocation = null;
                this.localTextureRef = cleaned;
            } else if (RESOURCE_REF_PATTERN.matcher(cleaned.toLowerCase(Locale.ROOT)).matches()) {
                this.resourceTextureLocation = ResourceLocation.m_135820_(cleaned);
                this.localTextureRef = "";
            } else {
                this.resourceTextureLocation = null;
                this.localTextureRef = cleaned;
            }
        }

        /**
         * A resource location is returned only when the lookup through minecraft gives a present
         * Optional; local references are resolved by LocalImageCache under classmod_images/sides,
         * and null means the placeholder is drawn.
         */
        private ResourceLocation resolveTextureLocation(Minecraft minecraft) {
            if (resourceTextureLocation != null) {
                return minecraft != null && minecraft.m_91098_().m_213713_(resourceTextureLocation).isPresent()
                        ? resourceTextureLocation
                        : null;
            }
            if (localTextureRef.isBlank() || minecraft == null) {
                return null;
            }
            return LocalImageCache.resolve(minecraft, LOCAL_IMAGE_ROOT, localTextureRef);
        }

        /**
         * Treats a leading slash or backslash, or a drive letter, colon and separator such as
         * "C:\img\a.png", as an absolute path.
         */
        private static boolean isLikelyAbsolutePath(String value) {
            if (value == null || value.isBlank()) {
                return false;
            }
            String v = value.trim();
            return v.startsWith("/") || v.startsWith("\\") || v.matches("^[a-zA-Z]:[\\\\/].+");
        }

        /**
         * Reads "id|name|description|texture"; split with limit -1 keeps trailing empty fields,
         * the id is trimmed and lowercased and loses one leading "#". For example
         * "#Horde|Horde|Raiders|" gives id "horde" and no texture, and missing fields default to
         * the id, "" and "".
         */
        private static SectorDef parse(String entry) {
            if (entry == null || entry.isBlank()) {
                return null;
            }
            String[] p = entry.split("\\|", -1);
            String id = p.length > 0 ? p[0].trim().toLowerCase(Locale.ROOT) : "";
            if (id.startsWith("#")) {
                id = id.substring(1);
            }
            if (id.isBlank()) {
                return null;
            }
            String name = p.length > 1 ? p[1].trim() : id;
            String desc = p.length > 2 ? p[2].trim() : "";
            String tex = p.length > 3 ? p[3].trim() : "";
            return new SectorDef(id, name, desc, tex);
        }

        // Repairs UTF-8 text that was wrongly decoded as windows-1251
        private static String maybeFixMojibake(String value) {
            // A blank value is returned untrimmed and null becomes "", so the constructors never
            // store null.
            if (value == null || value.isBlank()) {
                return value == null ? "" : value;
            }
            String s = value.trim();
            // Conversion is tried only when markers are found, and its result is kept only if it
            // reads as Cyrillic; any failure keeps the trimmed input.
            if (!looksLikeMojibake(s)) {
                return s;
            }
            try {
                String fixed = new String(s.getBytes(CP1251), StandardCharsets.UTF_8);
                return looksReadableCyrillic(fixed) ? fixed : s;
            } catch (Exception e) {
                return s;
            }
        }

        /**
         * Counts how many distinct marker substrings occur and returns true as soon as two are
         * present, so a single marker is not enough.
         */
        private static boolean looksLikeMojibake(String s) {
            int markers = 0;
            String[] mojibakeMarkers = new String[]{
                    "\u0420\u00B0", "\u0420\u0451", "\u0420\u0455", "\u0420\u00B5", "\u0420\u2116",
                    "\u0421\u201A", "\u0421\u040A", "\u0421\u040F", "\u0421\u20AC", "\u0421\u2021",
                    "\u0420\u2019", "\u0421\u0402", "\u0421\u0403"
            };
            for (String marker : mojibakeMarkers) {
                if (s.contains(marker)) {
                    markers++;
                }
                if (markers >= 2) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts characters in the range U+0400..U+04FF and any U+FFFD replacement characters; the
         * text passes with at least two of the first and none of the second.
         */
        private static boolean looksReadableCyrillic(String s) {
            if (s == null || s.isBlank()) {
                return false;
            }
            int cyr = 0;
            int bad = 0;
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if ((ch >= 0x0400 && ch <= 0x04FF) || ch == '\u0451' || ch == '\u0401') {
                    cyr++;
                }
                if (ch == '\uFFFD') {
                    bad++;
                }
            }
            return cyr >= 2 && bad == 0;
        }

    }
}
