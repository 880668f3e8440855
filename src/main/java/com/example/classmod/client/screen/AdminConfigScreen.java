/*
 * Implements an admin editor for class definitions. It keeps a working copy of ClassManager's
 * classes, shows a filterable class list on the left and a scrollable form for the selected class
 * on the right, and sends the whole copy to the server on save. Structural changes never patch
 * widgets in place: applyCurrentEdits copies widget values back into the working copy, then
 * refreshWidgets rebuilds every control from it, creating only those inside the visible panel
 * area. Every few ticks a hash of the working copy is compared with a hash of ClassManager's
 * classes to flag unsaved edits and to take in server-side changes when nothing is pending.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.AttributeNameHelper;
import com.example.classmod.client.ClassIconColors;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.screen.widgets.IconSlotWidget;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.EpicFightCompat;
import com.example.classmod.compat.TaczCompat;
import com.example.classmod.data.ClassAttribute;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.ClassRestrictionRule;
import com.example.classmod.data.ClassSelectionCommandEntry;
import com.example.classmod.data.EpicFightSkillEntry;
import com.example.classmod.data.StarterKitEntry;
import com.example.classmod.network.AdminReloadClassesPacket;
import com.example.classmod.network.AdminSaveClassesPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * All editor state lives on this class; the inner row classes read and write selectedClassIndex
 * and editableClasses directly instead of keeping their own copies of the definitions, so they are
 * only valid for the refresh that built them.
 */
public class AdminConfigScreen extends Screen {
    /**
     * Working copies made by cloneClass; edits land here and reach the server only through
     * saveChanges. selectedClassIndex and visibleClassIndices hold indices into this list, so
     * every add or remove is followed by refreshWidgets.
     */
    private final List<ClassDefinition> editableClasses = new ArrayList<>();

    /**
     * -1 means no class is selected, which hides the right panel. Every reader checks it against
     * editableClasses.size(), because a deletion or reload can leave it out of range until the
     * next refresh.
     */
    private int selectedClassIndex = -1;
    
    /**
     * References to the form controls from the last refresh. Each is null when its row was outside
     * the visible area or no class is selected, and applyCurrentEdits skips null ones, so the
     * definition keeps its stored value for that field.
     */
    private EditBox displayNameField;
    private EditBox descriptionField;
    private EditBox tagsField;
    private ColorSlider redSlider;
    private ColorSlider greenSlider;
    private ColorSlider blueSlider;
    private IconSlotWidget iconSlotWidget;
    private EditBox epicFightStaminaField;
    private AnimatedButton epicFightModeButton;
    private AnimatedButton epicFightReplaceButton;

    /**
     * Hold only the rows actually built in the last refresh. Rows scrolled out of view have no
     * entry here, so applyCurrentEdits does not rewrite their list entries.
     */
    private final List<AttributeEditRow> attributeRows = new ArrayList<>();
    private final List<StarterKitEditRow> starterKitRows = new ArrayList<>();
    private final List<ClassSelectionCommandEditRow> classCommandRows = new ArrayList<>();
    private final List<EpicFightSkillEditRow> epicFightSkillRows = new ArrayList<>();

    /**
     * Grows by 0.05 on each tick call and is reset in setup; render uses it for the fade-in and as
     * the background animation time.
     */
    private float screenTimeSeconds = 0;
    /**
     * These layout sizes are only starting values; applyLayoutMetrics recomputes them from the
     * current screen size before every rebuild, render and scroll.
     */
    private int leftPanelWidth = 200;
    private int fieldHeight = 20;
    private int formRowHeight = 30;
    private int padding = 10;
    private int descriptionPreviewHeight = 46;
    private int kitRowHeight = 44;
    private int attributeRowHeight = 28;
    private int commandRowHeight = 28;
    private int epicFightSkillRowHeight = 24;
    private int rightPanelBottomMargin = 100;
    private int panelTop = 40;
    private int panelBottom = 0;
    private int listTop = 50;
    private int addClassButtonY = 0;
    private int bottomBarY = 0;
    private int bottomButtonHeight = 24;
    private int rightLabelWidth = 92;
    private int rightContentBottom = 0;
    /**
     * Integer.MIN_VALUE marks a section header that was not laid out in the last refresh;
     * isSectionHeaderVisible treats that value as hidden.
     */
    private int attributesHeaderY = Integer.MIN_VALUE;
    private int starterKitHeaderY = Integer.MIN_VALUE;
    private int commandsHeaderY = Integer.MIN_VALUE;
    /**
     * Refreshed at the start of each refreshWidgets; it decides whether the Epic Fight block is
     * laid out and whether computeRightPanelContentHeight counts it.
     */
    private boolean epicFightLoaded = false;

    /**
     * Pixel offsets into each panel's content. refreshWidgets recomputes each maximum from content
     * height minus visible height and clamps the offset to it, so a shrinking list pulls the
     * offset back.
     */
    private int rightPanelScroll = 0;
    private int maxRightPanelScroll = 0;
    private int leftPanelScroll = 0;
    private int maxLeftPanelScroll = 0;

    // Detects external ClassManager updates.
    private static final int SNAPSHOT_CHECK_INTERVAL_TICKS = 4;
    /**
     * Counts tick calls; when it reaches SNAPSHOT_CHECK_INTERVAL_TICKS it is reset and the hash
     * comparison runs, so the check happens on every fourth call.
     */
    private int snapshotCheckTicker = 0;
    /**
     * Hash of the state the working copy was last known to match, either what was loaded from
     * ClassManager or what was just saved. Setup always assigns it, so the Integer.MIN_VALUE start
     * value is never compared for an admin.
     */
    private int lastClassSnapshotHash = Integer.MIN_VALUE;
    /**
     * True when the working copy's hash differs from lastClassSnapshotHash. It drives the red
     * unsaved marker in render and decides whether syncFromManagerIfChanged may overwrite the
     * working copy.
     */
    private boolean hasUnsavedLocalChanges = false;

    // Live class filter.
    private EditBox classFilterField;
    /**
     * The filter text visibleClassIndices was last built from; the filter box responder compares
     * new text against it to decide whether a rebuild is needed.
     */
    private String classFilter = "";
    /**
     * Indices into editableClasses of the classes that pass matchesFilter, in list order. A
     * class's position in this list gives its row and y position, and render uses indexOf on it to
     * place the selection highlight.
     */
    private final List<Integer> visibleClassIndices = new ArrayList<>();
    private int filterFieldY = 0;
    /**
     * Raised by the filter box responder and consumed on the next tick call.
     */
    private boolean filterRebuildPending = false;
    
    public AdminConfigScreen() {
        super(Component.m_237115_("classmod.admin.title")
                .m_130938_(s -> s.m_131136_(false)));
    }

    /**
     * Setup hook, which runs again whenever this screen is shown anew, for example when a picker
     * or the confirm dialog switches back to it. On the first run the working copy is empty and is
     * loaded from ClassManager; on later runs it still holds the local edits, so only the baseline
     * and the unsaved flag are recomputed and the edits survive the round trip.
     */
    @Override
    protected void m_7856_() {
        // Non-admins get a chat message and the screen is closed directly, without the discard
        // prompt. No editor widgets are built.
        if (!isLocalAdmin()) {
            if (f_96541_ != null && f_96541_.f_91074_ != null) {
                f_96541_.f_91074_.m_213846_(Component.m_237113_("Class restrictions editor is available only for admins."));
            }
            if (f_96541_ != null) {
                f_96541_.m_91152_(null);
            }
            return;
        }
        screenTimeSeconds = 0;
        
        if (editableClasses.isEmpty()) {
            reloadEditableFromManager(false);
        } else {
            // The baseline is the manager's hash, not the editable one, so edits made before
            // leaving the screen still count as unsaved: a class renamed before opening a picker
            // gives editableHash != managerHash and the flag turns true.
            int managerHash = computeManagerSnapshotHash();
            int editableHash = computeEditableSnapshotHash();
            lastClassSnapshotHash = managerHash;
            hasUnsavedLocalChanges = editableHash != managerHash;
        }
        
        refreshWidgets();
    }

    /**
     * Periodic update. Each call writes widget values back into the working copy, applies a
     * pending filter change, runs the snapshot check on every fourth call and advances the
     * animated buttons by a fixed 0.05 step.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTimeSeconds += 0.05f;
        
        // Copying edits on every call keeps the working copy current, so the hash comparison below
        // also sees text typed since the last rebuild.
        applyCurrentEdits();
        // The filter rebuild happens here rather than inside the box's responder, because
        // refreshWidgets replaces every widget, including the filter box that fires the change.
        // Scrolling resets to the top since the matching list may be much shorter, and the calls
        // on the new box restore it as the active input so typing continues.
        if (filterRebuildPending) {
            filterRebuildPending = false;
            classFilter = classFilterField == null ? "" : classFilterField.m_94155_();
            leftPanelScroll = 0;
            refreshWidgets();
            if (classFilterField != null) {
                m_7522_(classFilterField);
                classFilterField.m_93692_(true);
                classFilterField.m_94201_();
            }
        }

        snapshotCheckTicker++;
        if (snapshotCheckTicker >= SNAPSHOT_CHECK_INTERVAL_TICKS) {
            snapshotCheckTicker = 0;
            // Order matters: the unsaved flag is refreshed first, and syncFromManagerIfChanged
            // uses it to decide whether a server-side change may replace the working copy.
            hasUnsavedLocalChanges = computeEditableSnapshotHash() != lastClassSnapshotHash;
            syncFromManagerIfChanged();
        }
        
        float delta = 0.05f;
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AnimatedButton ab) ab.tick(delta);
        }
    }

    /**
     * Rebuilds every control from the working copy. All references are reset and each new widget
     * reads its value from the definition, so callers that need typed text to survive must call
     * applyCurrentEdits first. Only controls whose position falls inside the visible part of a
     * panel are created, which also limits how many widgets exist for long lists.
     */
    private void refreshWidgets() {
        applyLayoutMetrics();
        epicFightLoaded = EpicFightCompat.isLoaded();
        m_169413_();
        
        displayNameField = null;
        descriptionField = null;
        tagsField = null;
        redSlider = null;
        greenSlider = null;
        blueSlider = null;
        iconSlotWidget = null;
        epicFightStaminaField = null;
        epicFightModeButton = null;
        epicFightReplaceButton = null;
        attributeRows.clear();
        starterKitRows.clear();
        classCommandRows.clear();
        epicFightSkillRows.clear();
        attributesHeaderY = Integer.MIN_VALUE;
        starterKitHeaderY = Integer.MIN_VALUE;
        commandsHeaderY = Integer.MIN_VALUE;
        
        // Example: a left panel of 284 with padding 10 places the right panel at x 304; on a
        // screen 854 wide it gets 854 - 304 - 10 = 540 pixels.
        int rightPanelX = leftPanelWidth + padding * 2;
        int rightPanelWidth = f_96543_ - rightPanelX - padding;
        // The class list ends 8 pixels above the Add Class button, and each class row takes one
        // field height plus 10.
        int listBottom = addClassButtonY - 8;
        int classRowHeight = fieldHeight + 10;
        int leftPanelVisibleHeight = listBottom - listTop;

        // The filter text is read from the old box before it is replaced, so a rebuild keeps what
        // is typed; before the first box exists the stored classFilter is used, and null becomes
        // an empty filter.
        String previousFilter = classFilterField == null ? classFilter : classFilterField.m_94155_();
        classFilter = previousFilter == null ? "" : previousFilter;
        classFilterField = new EditBox(f_96547_, padding, filterFieldY, leftPanelWidth - padding, fieldHeight,
                Component.m_237115_("classmod.admin.filter"));
        classFilterField.m_94199_(50);
        classFilterField.m_94144_(classFilter);
        classFilterField.m_257771_(Component.m_237115_("classmod.admin.filter"));
        // The responder only raises the pending flag when the text differs from the filter the
        // list was built from; the text is set before the responder is attached, so filling the
        // new box does not request another rebuild.
        classFilterField.m_94151_(value -> filterRebuildPending = !value.equals(classFilter));
        GuiTheme.styleEditBox(classFilterField);
        m_142416_(classFilterField);

        visibleClassIndices.clear();
        for (int i = 0; i < editableClasses.size(); i++) {
            if (matchesFilter(editableClasses.get(i))) {
                visibleClassIndices.add(i);
            }
        }

        // Example: 12 visible classes at 30 pixels each need 360 pixels; with 250 pixels visible
        // the maximum scroll is 110, and a previous offset larger than that is pulled down to 110.
        int classListHeight = visibleClassIndices.size() * classRowHeight;
        maxLeftPanelScroll = Math.max(0, classListHeight - leftPanelVisibleHeight);
        leftPanelScroll = Math.min(leftPanelScroll, maxLeftPanelScroll);
        int listY = listTop - leftPanelScroll;

        // Class buttons
        for (int row = 0; row < visibleClassIndices.size(); row++) {
            int btnY = listY + row * classRowHeight;
            // Rows above the panel top (with 5 pixels of slack) or at or below the list bottom get
            // no button until scrolling brings them into range.
            if (btnY < panelTop - 5 || btnY >= listBottom) continue;
            final int classIndex = visibleClassIndices.get(row);
            ClassDefinition def = editableClasses.get(classIndex);
            String name = def.getDisplayName();
            // Names longer than 20 characters are cut to 17 plus three dots, so a 25-character
            // name shows as 20 characters; the selected class gets a '> ' prefix.
            if (name.length() > 20) name = name.substring(0, 17) + "...";
            String label = (classIndex == selectedClassIndex) ? "> " + name : name;
            // The button is 6 pixels narrower while the list can scroll, leaving room for the
            // scrollbar drawn in render. The click handler captures the index into
            // editableClasses, not the row number, so it stays correct while the filter hides
            // other classes.
            m_142416_(new AnimatedButton(
                padding, btnY,
                leftPanelWidth - padding - (maxLeftPanelScroll > 0 ? 6 : 0), fieldHeight,
                Component.m_237113_(label).m_130938_(s -> s.m_131136_(false)),
                btn -> selectClass(classIndex),
                getUiAccent()
            ));
        }
        
        // Add Class button
        int addBtnAccent = getUiAccent();
        m_142416_(new AnimatedButton(
            padding, addClassButtonY,
            leftPanelWidth - padding, fieldHeight,
            Component.m_237115_("classmod.admin.add_class").m_130938_(s -> s.m_131136_(false)),
            btn -> addNewClass(),
            addBtnAccent
        ));
        
        // Right panel editor
        if (selectedClassIndex >= 0 && selectedClassIndex < editableClasses.size()) {
            ClassDefinition selected = editableClasses.get(selectedClassIndex);
            int contentHeight = computeRightPanelContentHeight(selected);
            int rightPanelVisibleHeight = rightContentBottom - listTop;
            maxRightPanelScroll = Math.max(0, contentHeight - rightPanelVisibleHeight);
            rightPanelScroll = Math.min(rightPanelScroll, maxRightPanelScroll);

            // fieldY walks down the form. Each section adds its full height whether or not its
            // widgets were created, so sections further down keep their positions while earlier
            // ones are scrolled out of view.
            int fieldY = listTop + 6 - rightPanelScroll;
            rightLabelWidth = GuiLayout.clamp(90, 132, rightPanelWidth / 4);
            int fieldX = rightPanelX + rightLabelWidth;
            // Minimum widths keep controls usable on narrow screens: fields are at least 170 wide
            // and sections at least 200, even where that runs past the panel edge.
            int fieldWidth = Math.max(170, rightPanelWidth - rightLabelWidth - 10);
            int sectionX = rightPanelX + 8;
            int sectionWidth = Math.max(200, rightPanelWidth - 16);
            
            if (isContentVisible(fieldY, fieldHeight)) {
                displayNameField = new EditBox(f_96547_, fieldX, fieldY,
                    fieldWidth, fieldHeight,
                    Component.m_237115_("classmod.admin.display_name").m_130938_(s -> s.m_131136_(false)));
                displayNameField.m_94199_(50);
                displayNameField.m_94144_(selected.getDisplayName());
                displayNameField.m_257771_(Component.m_237115_("classmod.admin.hint.display_name"));
                GuiTheme.styleEditBox(displayNameField);
                m_142416_(displayNameField);
            }
            fieldY += formRowHeight;
            
            if (isContentVisible(fieldY, fieldHeight)) {
                descriptionField = new EditBox(f_96547_, fieldX, fieldY,
                    fieldWidth, fieldHeight,
                    Component.m_237115_("classmod.admin.description").m_130938_(s -> s.m_131136_(false)));
                descriptionField.m_94199_(32767);
                descriptionField.m_94144_(selected.getDescription());
                descriptionField.m_257771_(Component.m_237115_("classmod.admin.hint.description"));
                GuiTheme.styleEditBox(descriptionField);
                m_142416_(descriptionField);
            }
            // The description row reserves descriptionPreviewHeight below the box, where
            // drawDescriptionPreview draws the wrapped text.
            fieldY += formRowHeight + descriptionPreviewHeight;
            
            if (isContentVisible(fieldY, fieldHeight)) {
                tagsField = new EditBox(f_96547_, fieldX, fieldY,
                    fieldWidth, fieldHeight,
                    Component.m_237115_("classmod.admin.tags").m_130938_(s -> s.m_131136_(false)));
                tagsField.m_94199_(200);
                // Tags are shown joined by ', ' and split back on commas in applyCurrentEdits, so
                // a tag that itself contains a comma becomes two tags when written back.
                tagsField.m_94144_(String.join(", ", selected.getTags()));
                tagsField.m_257771_(Component.m_237115_("classmod.admin.hint.tags"));
                GuiTheme.styleEditBox(tagsField);
                m_142416_(tagsField);
            }
            fieldY += formRowHeight;
            
            // The three sliders take 44 pixels together (three 14-pixel sliders 15 apart), so that
            // height is tested. Channels are unpacked from the 0xRRGGBB accent: 0x3366CC gives 51,
            // 102 and 204.
            if (isContentVisible(fieldY, 44)) {
                int color = selected.getAccentColor();
                int sliderWidth = Math.max(120, fieldWidth - 20);
                redSlider = new ColorSlider(fieldX, fieldY, sliderWidth, 14, "R", (color >> 16) & 0xFF);
                greenSlider = new ColorSlider(fieldX, fieldY + 15, sliderWidth, 14, "G", (color >> 8) & 0xFF);
                blueSlider = new ColorSlider(fieldX, fieldY + 30, sliderWidth, 14, "B", color & 0xFF);
                m_142416_(redSlider);
                m_142416_(greenSlider);
                m_142416_(blueSlider);
            }
            fieldY += 54;

            if (isContentVisible(fieldY, fieldHeight)) {
                // Clicking the icon slot stores current edits and opens the item picker. The
                // opener and the callback both find the class by id rather than keeping an index,
                // so a reload or deletion while the picker is open cannot send the chosen item to
                // a different class; if the id is gone, the choice is dropped. refreshWidgets is
                // passed along for the picker to call.
                iconSlotWidget = new IconSlotWidget(fieldX, fieldY, selected.getIconItemId(), () -> {
                    applyCurrentEdits();
                    final String targetClassId = selected.getId();
                    int editingIndex = findEditableClassIndexById(targetClassId);
                    if (f_96541_ != null && editingIndex >= 0) {
                        ClassDefinition targetDef = editableClasses.get(editingIndex);
                        f_96541_.m_91152_(new ItemPickerScreen(
                                this,
                                targetDef.getIconItemId(),
                                id -> {
                                    int callbackIndex = findEditableClassIndexById(targetClassId);
                                    if (callbackIndex >= 0) {
                                        ClassDefinition callbackDef = editableClasses.get(callbackIndex);
                                        callbackDef.setIconItem(id);
                                        // The slot widget belongs to whichever class is shown, so
                                        // it is updated in place only if the edited class is still
                                        // the selected one.
                                        if (selectedClassIndex == callbackIndex && iconSlotWidget != null) {
                                            iconSlotWidget.setItemId(id);
                                        }
                                        hasUnsavedLocalChanges = true;
                                    }
                                },
                                this::refreshWidgets
                        ));
                    }
                });
                m_142416_(iconSlotWidget);
            }
            fieldY += 36;

            if (isContentVisible(fieldY, fieldHeight)) {
                // Toggling writes straight to the definition and relabels the button, so no
                // rebuild is needed; the unsaved flag is set at once instead of waiting for the
                // next hash check.
                AnimatedButton curatorButton = new AnimatedButton(sectionX, fieldY, Math.min(250, Math.max(180, sectionWidth / 2)), fieldHeight,
                    curatorClassLabel(selected.isCuratorOnly()),
                    btn -> {
                        selected.setCuratorOnly(!selected.isCuratorOnly());
                        btn.m_93666_(curatorClassLabel(selected.isCuratorOnly()));
                        hasUnsavedLocalChanges = true;
                    },
                    getUiAccent());
                curatorButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.curator_class")));
                m_142416_(curatorButton);
            }
            fieldY += fieldHeight + 14;

            // Header positions are recorded even when off-screen; render decides whether to draw
            // them with isSectionHeaderVisible.
            attributesHeaderY = fieldY;
            fieldY += 24;
            
            // Each row stores its list index. Removing an entry shifts the indices of all later
            // entries, which is why every remove path rebuilds all rows afterwards.
            for (int i = 0; i < selected.getAttributes().size(); i++) {
                if (isContentVisible(fieldY, fieldHeight)) {
                    ClassAttribute attr = selected.getAttributes().get(i);
                    final int attrIndex = i;
                    
                    AttributeEditRow row = new AttributeEditRow(sectionX, fieldY, sectionWidth, attr, attrIndex);
                    attributeRows.add(row);
                    row.addToScreen();
                }
                fieldY += attributeRowHeight;
            }
            
            if (isContentVisible(fieldY, fieldHeight)) {
                m_142416_(new AnimatedButton(
                    sectionX, fieldY, Math.min(190, Math.max(130, sectionWidth / 2)), fieldHeight,
                    Component.m_237115_("classmod.admin.add_attribute").m_130938_(s -> s.m_131136_(false)),
                    btn -> addAttribute(),
                    getUiAccent()
                ));
            }
            fieldY += fieldHeight + 16;

            starterKitHeaderY = fieldY;
            fieldY += 24;
            
            for (int i = 0; i < selected.getStarterKit().size(); i++) {
                // Kit rows span two control lines, so visibility is tested against the kit row
                // height minus 2 rather than one field height.
                if (isContentVisible(fieldY, kitRowHeight - 2)) {
                    StarterKitEntry e = selected.getStarterKit().get(i);
                    final int idx = i;
                    
                    StarterKitEditRow row = new StarterKitEditRow(sectionX, fieldY, sectionWidth, e, idx);
                    starterKitRows.add(row);
                    row.addToScreen();
                }
                fieldY += kitRowHeight;
            }
            
            if (isContentVisible(fieldY, fieldHeight)) {
                m_142416_(new AnimatedButton(
                    sectionX, fieldY, Math.min(190, Math.max(130, sectionWidth / 2)), fieldHeight,
                    Component.m_237115_("classmod.admin.add_kit_item").m_130938_(s -> s.m_131136_(false)),
                    btn -> addStarterKitItem(),
                    getUiAccent()
                ));
            }
            fieldY += fieldHeight + 16;

            commandsHeaderY = fieldY;
            fieldY += 24;

            for (int i = 0; i < selected.getSelectionCommands().size(); i++) {
                if (isContentVisible(fieldY, fieldHeight)) {
                    ClassSelectionCommandEditRow row = new ClassSelectionCommandEditRow(sectionX, fieldY, sectionWidth, i);
                    classCommandRows.add(row);
                    row.addToScreen();
                }
                fieldY += commandRowHeight;
            }

            if (isContentVisible(fieldY, fieldHeight)) {
                m_142416_(new AnimatedButton(
                    sectionX, fieldY, Math.min(220, Math.max(150, sectionWidth / 2)), fieldHeight,
                    Component.m_237115_("classmod.admin.add_select_command").m_130938_(s -> s.m_131136_(false)),
                    btn -> addSelectionCommand(),
                    getUiAccent()
                ));
            }
            fieldY += fieldHeight + 14;

            // The Epic Fight block tests only its top edge, allowing it up to 10 pixels above
            // panelTop and anywhere above rightContentBottom, which is looser than
            // isContentVisible.
            if (epicFightLoaded) {
                fieldY += 20;

                if (fieldY >= panelTop - 10 && fieldY < rightContentBottom) {
                    addEpicFightSettingsControls(sectionX, fieldY, sectionWidth, selected);
                }
                fieldY += fieldHeight + 8;

                for (int i = 0; i < selected.getEpicFightSkills().size(); i++) {
                    if (fieldY >= panelTop - 10 && fieldY < rightContentBottom) {
                        final int idx = i;
                        EpicFightSkillEditRow row = new EpicFightSkillEditRow(sectionX, fieldY, sectionWidth, idx);
                        epicFightSkillRows.add(row);
                        row.addToScreen();
                    }
                    fieldY += epicFightSkillRowHeight;
                }

                if (fieldY >= panelTop - 10 && fieldY < rightContentBottom) {
                    m_142416_(new AnimatedButton(
                        sectionX, fieldY, Math.min(220, Math.max(150, sectionWidth / 2)), fieldHeight,
                        Component.m_237115_("classmod.admin.add_epicfight_skill").m_130938_(s -> s.m_131136_(false)),
                        btn -> addEpicFightSkill(),
                        getUiAccent()
                    ));
                }
                fieldY += 30;
            }

            // The restrictions button appears only while the local player passes the admin check;
            // its 30 pixels are still added so the delete button keeps its position.
            if (isLocalAdmin() && fieldY >= panelTop - 10 && fieldY < rightContentBottom) {
                m_142416_(new AnimatedButton(
                    sectionX, fieldY, Math.min(220, Math.max(150, sectionWidth / 2)), fieldHeight,
                    Component.m_237115_("classmod.admin.restrictions.button").m_130938_(s -> s.m_131136_(false)),
                    btn -> openRestrictionsEditor(),
                    getUiAccent()
                ));
            }
            fieldY += 30;

            if (fieldY >= panelTop - 10 && fieldY < rightContentBottom) {
                m_142416_(new AnimatedButton(
                    sectionX, fieldY, Math.min(160, Math.max(120, sectionWidth / 3)), fieldHeight,
                    Component.m_237115_("classmod.admin.delete_class").m_130938_(s -> s.m_131136_(false)),
                    btn -> deleteSelectedClass(),
                    getUiAccent()
                ));
            }
        }
        
        int accentBtn = getUiAccent();
        int bottomButtonY = bottomBarY;
        int bottomGap = GuiLayout.clamp(8, 14, f_96543_ / 80);
        int bottomButtonW = GuiLayout.clamp(92, 140, f_96543_ / 8);
        // Three equal buttons with two gaps are centred: a button width of 120 and a gap of 10
        // total 380, so on a screen 854 wide they start at (854 - 380) / 2 = 237.
        int totalBottomWidth = bottomButtonW * 3 + bottomGap * 2;
        int startX = (f_96543_ - totalBottomWidth) / 2;
        int bottomButtonH = bottomButtonHeight;

        AnimatedButton modulesButton = new AnimatedButton(
                startX, bottomButtonY, bottomButtonW, bottomButtonH,
                Component.m_237115_("classmod.modules.button"),
                btn -> openModules(),
                accentBtn
        );
        modulesButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.modules.tooltip")));
        m_142416_(modulesButton);

        AnimatedButton reloadButton = new AnimatedButton(
                startX + bottomButtonW + bottomGap, bottomButtonY, bottomButtonW, bottomButtonH,
                Component.m_237115_("classmod.admin.reload"),
                btn -> requestReload(),
                accentBtn
        );
        reloadButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.reload")));
        m_142416_(reloadButton);

        AnimatedButton saveButton = new AnimatedButton(
                startX + (bottomButtonW + bottomGap) * 2, bottomButtonY, bottomButtonW, bottomButtonH,
                Component.m_237115_("classmod.admin.save"),
                btn -> saveChanges(),
                accentBtn
        );
        saveButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.save")));
        m_142416_(saveButton);
    }

    /**
     * Edits are applied before switching screens, so the working copy holds them when this screen
     * is shown again and setup keeps them.
     */
    private void openModules() {
        applyCurrentEdits();
        if (f_96541_ != null) {
            f_96541_.m_91152_(new ModulesAdminScreen(this));
        }
    }
    
    /**
     * Applying edits before the index changes matters: otherwise the next applyCurrentEdits would
     * write the old class's widget values into the newly selected class. The right panel starts
     * again at the top for the new class.
     */
    private void selectClass(int index) {
        applyCurrentEdits();
        selectedClassIndex = index;
        rightPanelScroll = 0;
        refreshWidgets();
    }
    
    /**
     * Copies every built control back into the selected definition. A null control, one not built
     * because it was out of view, leaves its value untouched, and a row whose conversion returns
     * null or whose index no longer fits keeps the stored entry. Running it twice gives the same
     * result, which is why it is safe on every tick and before every rebuild, picker, save and
     * close.
     */
    private void applyCurrentEdits() {
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        
        ClassDefinition def = editableClasses.get(selectedClassIndex);
        
        if (displayNameField != null) def.setDisplayName(displayNameField.m_94155_());
        if (descriptionField != null) def.setDescription(descriptionField.m_94155_());
        
        if (tagsField != null) {
            // Pieces are trimmed and empty ones dropped: ' Tank , ,Melee' becomes Tank and Melee.
            String[] tags = tagsField.m_94155_().split(",");
            List<String> tagList = new ArrayList<>();
            for (String tag : tags) {
                String trimmed = tag.trim();
                if (!trimmed.isEmpty()) tagList.add(trimmed);
            }
            def.setTags(tagList);
        }
        
        if (redSlider != null && greenSlider != null && blueSlider != null) {
            // Packs the channels back into 0xRRGGBB: 51, 102 and 204 give 0x3366CC.
            int rgb = (redSlider.getChannelValue() << 16)
                    | (greenSlider.getChannelValue() << 8)
                    | blueSlider.getChannelValue();
            def.setAccentColor(rgb);
        }
        // The icon widget is also updated by the picker callback, so reading it here keeps the
        // definition in step with what is shown.
        if (iconSlotWidget != null) {
            def.setIconItem(iconSlotWidget.getItemId());
        }
        if (epicFightModeButton != null) {
            // mode is set by the cycle button
        }
        if (epicFightStaminaField != null) {
            // Blank text or a lone '-' means not set and stores -1.0. A comma is accepted as
            // decimal mark, so '3,5' stores 3.5; values below -1 are raised to -1, so '-5' stores
            // -1.0; unparsable text keeps the previous value.
            String raw = epicFightStaminaField.m_94155_() == null ? "" : epicFightStaminaField.m_94155_().trim();
            if (!raw.isBlank() && !raw.equals("-")) {
                try {
                    def.setEpicFightStamina(Math.max(-1.0, Double.parseDouble(raw.replace(',', '.'))));
                } catch (NumberFormatException ignored) {
                    // keep previous value
                }
            } else {
                def.setEpicFightStamina(-1.0);
            }
        }
        
        // Rows write back by their stored index; the bound check skips an index left over from a
        // list that shrank before the rows were rebuilt.
        List<ClassAttribute> attrs = def.getAttributes();
        for (AttributeEditRow row : attributeRows) {
            ClassAttribute attr = row.toAttribute();
            if (attr != null && row.index >= 0 && row.index < attrs.size()) {
                attrs.set(row.index, attr);
            }
        }

        List<StarterKitEntry> kit = def.getStarterKit();
        for (StarterKitEditRow row : starterKitRows) {
            StarterKitEntry entry = row.toEntry();
            if (entry != null && row.index >= 0 && row.index < kit.size()) {
                kit.set(row.index, entry);
            }
        }

        List<ClassSelectionCommandEntry> commands = def.getSelectionCommands();
        for (ClassSelectionCommandEditRow row : classCommandRows) {
            ClassSelectionCommandEntry entry = row.toEntry();
            if (entry != null && row.index >= 0 && row.index < commands.size()) {
                commands.set(row.index, entry);
            }
        }

        List<EpicFightSkillEntry> epicFightSkills = def.getEpicFightSkills();
        for (EpicFightSkillEditRow row : epicFightSkillRows) {
            EpicFightSkillEntry entry = row.toEntry();
            if (entry != null && row.index >= 0 && row.index < epicFightSkills.size()) {
                epicFightSkills.set(row.index, entry);
            }
        }
    }
    
    /**
     * New kit entries default to one bread so the row has an item to show. Edits are applied first
     * because the rebuild would otherwise drop typed text.
     */
    private void addStarterKitItem() {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        ClassDefinition def = editableClasses.get(selectedClassIndex);
        def.addStarterKitItem(new StarterKitEntry("minecraft:bread", 1));
        refreshWidgets();
    }

    /**
     * Edits are applied before removal because rows hold list indices: once an entry is removed,
     * every later row points at a different entry, and the rebuild recreates the rows from the
     * shifted list.
     */
    private void removeStarterKitItem(int index) {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        List<StarterKitEntry> kit = editableClasses.get(selectedClassIndex).getStarterKit();
        if (index < 0 || index >= kit.size()) return;
        kit.remove(index);
        refreshWidgets();
    }

    /**
     * The new entry is a sample command for the server executor with the elevated flag set, so the
     * row has text to edit straight away.
     */
    private void addSelectionCommand() {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        ClassDefinition def = editableClasses.get(selectedClassIndex);
        def.addSelectionCommand(new ClassSelectionCommandEntry("effect give @s minecraft:speed 20 1 true",
                ClassSelectionCommandEntry.Executor.SERVER, true));
        refreshWidgets();
    }

    private void removeSelectionCommand(int index) {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        List<ClassSelectionCommandEntry> commands = editableClasses.get(selectedClassIndex).getSelectionCommands();
        if (index < 0 || index >= commands.size()) return;
        commands.remove(index);
        refreshWidgets();
    }

    // -----------------------------------------------------------------------
    // Epic Fight editor helpers
    // -----------------------------------------------------------------------

    private void addEpicFightSettingsControls(int x, int y, int rowWidth, ClassDefinition selected) {
        int gap = 5;
        int rowH = Math.max(18, fieldHeight);
        int replaceW = Math.min(92, Math.max(72, rowWidth / 4));
        int modeW = Math.min(92, Math.max(72, rowWidth / 4));
        int staminaW = Math.max(70, rowWidth - replaceW - modeW - gap * 2);

        epicFightReplaceButton = new AnimatedButton(x, y, replaceW, rowH,
                epicFightReplaceLabel(selected.isReplaceEpicFightSkills()),
                btn -> toggleEpicFightReplace(),
                getUiAccent());
        m_142416_(epicFightReplaceButton);

        epicFightModeButton = new AnimatedButton(x + replaceW + gap, y, modeW, rowH,
                epicFightModeLabel(selected.getEpicFightMode()),
                btn -> cycleEpicFightMode(),
                getUiAccent());
        m_142416_(epicFightModeButton);

        epicFightStaminaField = new EditBox(f_96547_, x + replaceW + gap + modeW + gap, y, staminaW, rowH, Component.m_237119_());
        epicFightStaminaField.m_94144_(selected.getEpicFightStamina() >= 0
                ? trimDouble(selected.getEpicFightStamina()) : "");
        epicFightStaminaField.m_257771_(Component.m_237115_("classmod.admin.epicfight_stamina_hint")
                .m_130938_(style -> style.m_131136_(false)));
        epicFightStaminaField.m_94199_(16);
        GuiTheme.styleEditBox(epicFightStaminaField);
        m_142416_(epicFightStaminaField);
    }

    /**
     * Writes the flag straight to the definition without a rebuild; the next hash check marks it
     * as unsaved.
     */
    private void toggleEpicFightReplace() {
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        ClassDefinition def = editableClasses.get(selectedClassIndex);
        def.setReplaceEpicFightSkills(!def.isReplaceEpicFightSkills());
        if (epicFightReplaceButton != null) {
            epicFightReplaceButton.m_93666_(epicFightReplaceLabel(def.isReplaceEpicFightSkills()));
        }
    }

    /**
     * Cycles '' to 'epicfight' to 'vanilla' and back to ''; any other stored value also goes to
     * ''. epicFightModeLabel shows '' and unknown values with the keep key.
     */
    private void cycleEpicFightMode() {
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        ClassDefinition def = editableClasses.get(selectedClassIndex);
        String next = switch (def.getEpicFightMode()) {
            case "" -> "epicfight";
            case "epicfight" -> "vanilla";
            default -> "";
        };
        def.setEpicFightMode(next);
        if (epicFightModeButton != null) {
            epicFightModeButton.m_93666_(epicFightModeLabel(next));
        }
    }

    private Component epicFightReplaceLabel(boolean replace) {
        return Component.m_237115_(replace ? "classmod.admin.epicfight_replace.on" : "classmod.admin.epicfight_replace.off")
                .m_130938_(style -> style.m_131136_(false));
    }

    private Component epicFightModeLabel(String mode) {
        String key = switch (mode == null ? "" : mode) {
            case "epicfight" -> "classmod.admin.epicfight_mode.epicfight";
            case "vanilla" -> "classmod.admin.epicfight_mode.vanilla";
            default -> "classmod.admin.epicfight_mode.keep";
        };
        return Component.m_237115_(key).m_130938_(style -> style.m_131136_(false));
    }

    /**
     * Whole numbers print without a decimal part, so 2.0 gives '2' while 2.5 gives '2.5'.
     */
    private static String trimDouble(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /**
     * Adds a skill row in the dodge slot with no skill yet; the row's picker chooses the skill.
     */
    private void addEpicFightSkill() {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        editableClasses.get(selectedClassIndex).addEpicFightSkill(new EpicFightSkillEntry("dodge", ""));
        refreshWidgets();
    }

    private Component curatorClassLabel(boolean enabled) {
        return Component.m_237115_(enabled
                ? "classmod.admin.curator_class.on" : "classmod.admin.curator_class.off");
    }

    /**
     * Same pattern as the other remove methods: apply edits, remove by index if in range, then
     * rebuild so rows get the shifted indices.
     */
    private void removeEpicFightSkill(int index) {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        List<EpicFightSkillEntry> skills = editableClasses.get(selectedClassIndex).getEpicFightSkills();
        if (index < 0 || index >= skills.size()) return;
        skills.remove(index);
        refreshWidgets();
    }

    /**
     * Opens the restriction editor on the selected class's rules. Its callback stores the new
     * rules under the index captured when the editor opened, rebuilds and then saves at once, so
     * confirming the rules sends every class in the working copy to the server, other unsaved
     * edits included.
     */
    private void openRestrictionsEditor() {
        if (!isLocalAdmin()) return;
        applyCurrentEdits();
        if (f_96541_ == null || selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        int editingIndex = selectedClassIndex;
        ClassDefinition def = editableClasses.get(editingIndex);
        f_96541_.m_91152_(new ClassRestrictionEditorScreen(
                this,
                def.getRestrictions(),
                newRules -> {
                    if (editingIndex >= 0 && editingIndex < editableClasses.size()) {
                        editableClasses.get(editingIndex).setRestrictions(newRules);
                    }
                    hasUnsavedLocalChanges = true;
                    refreshWidgets();
                    saveChanges();
                }
        ));
    }
    
    /**
     * The id is 'class_' followed by the current time in milliseconds. The new class is appended,
     * selected and shown from the top of the right panel.
     */
    private void addNewClass() {
        applyCurrentEdits();
        String newId = "class_" + System.currentTimeMillis();
        ClassDefinition newClass = new ClassDefinition(newId)
            .setDisplayName(Component.m_237115_("classmod.admin.new_class").getString())
            .setDescription(Component.m_237115_("classmod.admin.new_class_desc").getString())
            .setTags(List.of("Custom"))
            .setIconItem("minecraft:nether_star")
            .setAccentColor(0x888888);
        
        editableClasses.add(newClass);
        selectedClassIndex = editableClasses.size() - 1;
        rightPanelScroll = 0;
        refreshWidgets();
    }
    
    /**
     * Removes the selected class without a prompt. If it was the last entry the selection moves to
     * the new last entry, and an emptied list leaves -1, which hides the right panel. The removal
     * reaches the server only on save.
     */
    private void deleteSelectedClass() {
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        editableClasses.remove(selectedClassIndex);
        if (selectedClassIndex >= editableClasses.size()) {
            selectedClassIndex = editableClasses.size() - 1;
        }
        displayNameField = null;
        descriptionField = null;
        tagsField = null;
        redSlider = null;
        greenSlider = null;
        blueSlider = null;
        iconSlotWidget = null;
        refreshWidgets();
    }

    /**
     * Needs a client, a local player and a passing m_20310_(2) check on that player; it gates
     * setup and the restrictions editor.
     */
    private boolean isLocalAdmin() {
        return f_96541_ != null
                && f_96541_.f_91074_ != null
                && f_96541_.f_91074_.m_20310_(2);
    }
    
    /**
     * A new attribute starts as max_health with amount 0 and ADDITION, so it changes nothing until
     * edited.
     */
    private void addAttribute() {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        
        ClassDefinition def = editableClasses.get(selectedClassIndex);
        def.addAttribute(new ClassAttribute("minecraft:generic.max_health", 0.0, AttributeModifier.Operation.ADDITION));
        refreshWidgets();
    }
    
    private void removeAttribute(int index) {
        applyCurrentEdits();
        if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
        
        List<ClassAttribute> attrs = editableClasses.get(selectedClassIndex).getAttributes();
        if (index < 0 || index >= attrs.size()) return;
        attrs.remove(index);
        refreshWidgets();
    }
    
    /**
     * Sends a new list holding the working definitions, then makes the working copy's hash the
     * baseline. When the server's data returns to ClassManager unchanged, its hash equals that
     * baseline and syncFromManagerIfChanged leaves the editor alone.
     */
    private void saveChanges() {
        applyCurrentEdits();
        ModNetwork.sendToServer(new AdminSaveClassesPacket(new ArrayList<>(editableClasses)));
        lastClassSnapshotHash = computeEditableSnapshotHash();
        hasUnsavedLocalChanges = false;
    }

    private void requestReload() {
        // The reload packet only asks the server. Local copies take the reloaded classes later,
        // through syncFromManagerIfChanged.
        confirmDiscardIfNeeded(this::reloadConfig);
    }

    /**
     * Closing goes through the same discard check as reloading, and the actual close only runs
     * once it passes.
     */
    private void requestClose() {
        confirmDiscardIfNeeded(() -> {
            if (f_96541_ != null) {
                f_96541_.m_91152_(null);
            }
        });
    }

    /**
     * The unsaved flag is recomputed from fresh edits rather than taken from the last tick check,
     * which may be up to three calls old. With changes and a client present a confirm dialog is
     * shown: yes runs the action, no shows this screen again with its edits intact. Without
     * changes the action runs directly.
     */
    private void confirmDiscardIfNeeded(Runnable action) {
        applyCurrentEdits();
        hasUnsavedLocalChanges = computeEditableSnapshotHash() != lastClassSnapshotHash;
        if (hasUnsavedLocalChanges && f_96541_ != null) {
            f_96541_.m_91152_(new ConfirmScreen(
                    confirmed -> {
                        if (confirmed) {
                            action.run();
                        } else if (f_96541_ != null) {
                            f_96541_.m_91152_(this);
                        }
                    },
                    Component.m_237115_("classmod.admin.discard.title"),
                    Component.m_237115_("classmod.admin.discard.message")
            ));
            return;
        }
        action.run();
    }
    
    /**
     * Routed through requestClose so that leaving with unsaved edits asks first.
     */
    @Override
    public void m_7379_() {
        requestClose();
    }
    
    /**
     * Discards the local edits and returns to this editor (from the confirm dialog), then asks the
     * server to reload; the reloaded classes arrive through syncFromManagerIfChanged.
     */
    private void reloadConfig() {
        // Resetting first makes the working copy match ClassManager, so when the server's reload
        // later changes ClassManager, syncFromManagerIfChanged finds no local changes and takes
        // the new data.
        reloadEditableFromManager(true);
        // Coming from the confirm dialog, the dialog is the current screen, so this screen is
        // shown again.
        if (f_96541_ != null && f_96541_.f_91080_ != this) {
            f_96541_.m_91152_(this);
        }
        ModNetwork.sendToServer(new AdminReloadClassesPacket());
    }

    /**
     * Three cases. If the manager hash equals the baseline, nothing changed. If it changed while
     * local edits are pending, the edits win and stay untouched, except that a manager state equal
     * to the edits becomes the new baseline and clears the flag. If it changed with no pending
     * edits, the working copy is reloaded, keeping the selected class by id, and the widgets are
     * rebuilt.
     */
    private void syncFromManagerIfChanged() {
        int hash = computeManagerSnapshotHash();
        if (hash == lastClassSnapshotHash) {
            return;
        }
        if (hasUnsavedLocalChanges) {
            if (hash == computeEditableSnapshotHash()) {
                lastClassSnapshotHash = hash;
                hasUnsavedLocalChanges = false;
            }
            return;
        }
        reloadEditableFromManager(true);
        refreshWidgets();
    }

    /**
     * Replaces the working copy with fresh clones of ClassManager's classes. With keepSelection
     * the selected class is looked up again by id, falling back to -1 if it no longer exists;
     * otherwise the first class is selected, or -1 for an empty list.
     */
    private void reloadEditableFromManager(boolean keepSelection) {
        String selectedClassId = null;
        if (keepSelection && selectedClassIndex >= 0 && selectedClassIndex < editableClasses.size()) {
            selectedClassId = editableClasses.get(selectedClassIndex).getId();
        }

        editableClasses.clear();
        for (ClassDefinition def : ClassManager.getClasses()) {
            editableClasses.add(cloneClass(def));
        }

        if (selectedClassId != null) {
            selectedClassIndex = -1;
            for (int i = 0; i < editableClasses.size(); i++) {
                if (editableClasses.get(i).getId().equals(selectedClassId)) {
                    selectedClassIndex = i;
                    break;
                }
            }
        } else {
            selectedClassIndex = editableClasses.isEmpty() ? -1 : 0;
        }

        // The baseline and flag are reset last so they describe the freshly loaded copy.
        lastClassSnapshotHash = computeManagerSnapshotHash();
        hasUnsavedLocalChanges = false;
    }

    private int computeManagerSnapshotHash() {
        return computeSnapshotHash(ClassManager.getClasses());
    }

    private int computeEditableSnapshotHash() {
        return computeSnapshotHash(editableClasses);
    }

    /**
     * Folds every field the editor can change into one int by repeated multiply-by-31, so both
     * values and order count: swapping two classes or two kit entries changes the result. Doubles
     * are folded from their 64-bit pattern, enums by ordinal with 0 for null, and the card texture
     * is not included.
     */
    private int computeSnapshotHash(Iterable<ClassDefinition> classes) {
        int hash = 1;
        for (ClassDefinition def : classes) {
            hash = 31 * hash + safeHash(def.getId());
            hash = 31 * hash + safeHash(def.getDisplayName());
            hash = 31 * hash + safeHash(def.getDescription());
            hash = 31 * hash + hashStringList(def.getTags());
            hash = 31 * hash + def.getAccentColor();
            hash = 31 * hash + safeHash(def.getIconItemId());
            hash = 31 * hash + Boolean.hashCode(def.isCuratorOnly());
            hash = 31 * hash + hashAttributes(def.getAttributes());
            hash = 31 * hash + hashStarterKit(def.getStarterKit());
            hash = 31 * hash + hashSelectionCommands(def.getSelectionCommands());
            hash = 31 * hash + hashEpicFightSkills(def.getEpicFightSkills());
            hash = 31 * hash + Boolean.hashCode(def.isReplaceEpicFightSkills());
            hash = 31 * hash + safeHash(def.getEpicFightMode());
            // The high and low 32 bits are XORed, the same fold Double.hashCode uses, so stamina
            // values that differ only in low bits still change the hash.
            long staminaBits = Double.doubleToLongBits(def.getEpicFightStamina());
            hash = 31 * hash + (int) (staminaBits ^ (staminaBits >>> 32));
            hash = 31 * hash + hashRestrictions(def.getRestrictions());
        }
        return hash;
    }

    /**
     * Null counts as 0 instead of throwing, so definitions with missing strings can still be
     * hashed.
     */
    private static int safeHash(String value) {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * Starts at 1 so an empty list hashes to 1; a list holding only 'a' gives 31 * 1 + 97 = 128.
     */
    private static int hashStringList(List<String> values) {
        int hash = 1;
        for (String value : values) {
            hash = 31 * hash + safeHash(value);
        }
        return hash;
    }

    /**
     * Each attribute contributes its id, the bit pattern of its amount and its operation's
     * ordinal, in list order.
     */
    private static int hashAttributes(List<ClassAttribute> attrs) {
        int hash = 1;
        for (ClassAttribute attr : attrs) {
            long bits = Double.doubleToLongBits(attr.getAmount());
            hash = 31 * hash + safeHash(attr.getAttributeId());
            hash = 31 * hash + (int) (bits ^ (bits >>> 32));
            hash = 31 * hash + (attr.getOperation() == null ? 0 : attr.getOperation().ordinal());
        }
        return hash;
    }

    /**
     * Count, slot and NBT text are all included, so changing only a slot or NBT text still marks
     * the class as unsaved.
     */
    private static int hashStarterKit(List<StarterKitEntry> kit) {
        int hash = 1;
        for (StarterKitEntry entry : kit) {
            hash = 31 * hash + safeHash(entry.getItemId());
            hash = 31 * hash + entry.getCount();
            hash = 31 * hash + safeHash(entry.getSlotId());
            hash = 31 * hash + safeHash(entry.getNbtData());
        }
        return hash;
    }

    /**
     * Command text, executor ordinal (0 for null) and the elevated flag are folded in order.
     */
    private static int hashSelectionCommands(List<ClassSelectionCommandEntry> commands) {
        int hash = 1;
        for (ClassSelectionCommandEntry entry : commands) {
            hash = 31 * hash + safeHash(entry.getCommand());
            hash = 31 * hash + (entry.getExecutor() == null ? 0 : entry.getExecutor().ordinal());
            hash = 31 * hash + Boolean.hashCode(entry.isElevated());
        }
        return hash;
    }

    /**
     * Slot and skill id both count, so moving a skill to another slot is detected.
     */
    private static int hashEpicFightSkills(List<EpicFightSkillEntry> skills) {
        int hash = 1;
        for (EpicFightSkillEntry entry : skills) {
            hash = 31 * hash + safeHash(entry.getSlot());
            hash = 31 * hash + safeHash(entry.getSkillId());
        }
        return hash;
    }

    /**
     * Rule action, deny message and the three string lists are folded per rule, so reordering
     * rules also changes the hash.
     */
    private static int hashRestrictions(List<ClassRestrictionRule> rules) {
        int hash = 1;
        for (ClassRestrictionRule rule : rules) {
            hash = 31 * hash + (rule.getAction() == null ? 0 : rule.getAction().ordinal());
            hash = 31 * hash + safeHash(rule.getDenyMessage());
            hash = 31 * hash + hashStringList(rule.getIds());
            hash = 31 * hash + hashStringList(rule.getIdPrefixes());
            hash = 31 * hash + hashStringList(rule.getTags());
        }
        return hash;
    }

    /**
     * Linear search returning the first match; null, blank and unknown ids give -1. Picker
     * callbacks use it because indices can shift while another screen is open.
     */
    private int findEditableClassIndexById(String classId) {
        if (classId == null || classId.isBlank()) return -1;
        for (int i = 0; i < editableClasses.size(); i++) {
            if (classId.equals(editableClasses.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Builds a working copy whose edits do not touch ClassManager's objects: tags and every
     * attribute, kit, command and skill entry are recreated. The restriction list is a new list
     * but holds the same rule objects as the original.
     */
    private ClassDefinition cloneClass(ClassDefinition original) {
        ClassDefinition clone = new ClassDefinition(original.getId())
            .setDisplayName(original.getDisplayName())
            .setDescription(original.getDescription())
            .setTags(new ArrayList<>(original.getTags()))
            .setIconItem(original.getIconItemId())
            .setCardTexture(original.getCardTexture())
            .setAccentColor(original.getAccentColor())
            .setCuratorOnly(original.isCuratorOnly());
        
        for (ClassAttribute attr : original.getAttributes()) {
            clone.addAttribute(new ClassAttribute(attr.getAttributeId(), attr.getAmount(), attr.getOperation()));
        }
        for (StarterKitEntry e : original.getStarterKit()) {
            clone.addStarterKitItem(new StarterKitEntry(e.getItemId(), e.getCount(), e.getSlotId(), e.getNbtData()));
        }
        for (ClassSelectionCommandEntry command : original.getSelectionCommands()) {
            clone.addSelectionCommand(new ClassSelectionCommandEntry(command.getCommand(), command.getExecutor(), command.isElevated()));
        }
        for (EpicFightSkillEntry skill : original.getEpicFightSkills()) {
            clone.addEpicFightSkill(new EpicFightSkillEntry(skill.getSlot(), skill.getSkillId()));
        }
        clone.setReplaceEpicFightSkills(original.isReplaceEpicFightSkills());
        clone.setEpicFightMode(original.getEpicFightMode());
        clone.setEpicFightStamina(original.getEpicFightStamina());
        clone.setRestrictions(new ArrayList<>(original.getRestrictions()));
        
        return clone;
    }

    /**
     * The selected class's glow color tints the whole editor; with no valid selection the theme's
     * accent is used.
     */
    private int getUiAccent() {
        return selectedClassIndex >= 0 && selectedClassIndex < editableClasses.size()
                ? ClassIconColors.getGlowColor(editableClasses.get(selectedClassIndex))
                : GuiTheme.currentAccent();
    }
    
    /**
     * Draws in layers: background, title and unsaved marker, panels, selection highlight, headers
     * and labels, input backgrounds and previews, then the registered widgets through super, then
     * the performance overlay. Layout metrics are recomputed first so drawing matches the current
     * screen size.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        applyLayoutMetrics();
        // fadeIn grows by 0.1 per tick call and reaches 1 after 10 calls; t adds the partial tick
        // scaled by the same 0.05 step so animation moves smoothly between ticks.
        float fadeIn = Math.min(1.0f, screenTimeSeconds * 2.0f);
        float t = screenTimeSeconds + (partialTick * 0.05f);
        int accentRgb = getUiAccent();
        int frostAccent = GuiTheme.accentFrom(accentRgb);
        int borderAccent = GuiTheme.borderFrom(accentRgb);
        ClassMenuBackgroundRenderer.render(
                guiGraphics, f_96543_, f_96544_, fadeIn, t, accentRgb, mouseX, mouseY);
        
        int titleY = GuiLayout.titleY(f_96541_, f_96544_);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, titleY, 0xEDFAFF);
        guiGraphics.m_280509_(f_96543_ / 2 - 80, titleY + 11, f_96543_ / 2 + 80, titleY + 13,
                GuiTheme.withAlpha(120, borderAccent));
        if (hasUnsavedLocalChanges) {
            Component unsaved = Component.m_237115_("classmod.admin.unsaved");
            guiGraphics.m_280614_(f_96547_, unsaved, f_96543_ - padding - f_96547_.m_92852_(unsaved), titleY, 0xFF6060, false);
        }
        
        GuiTheme.drawPanel(guiGraphics, padding - 5, panelTop, leftPanelWidth + 5, panelBottom - panelTop, accentRgb);
        
        if (selectedClassIndex >= 0) {
            int rightX = leftPanelWidth + padding + 5;
            GuiTheme.drawPanel(guiGraphics, rightX, panelTop, f_96543_ - padding - rightX, panelBottom - panelTop, accentRgb);
        }

        int classRowHeight = fieldHeight + 10;
        int listY = listTop - leftPanelScroll;
        int listBottom = addClassButtonY - 8;
        // indexOf returns -1 when the selected class is filtered out, so no highlight is drawn;
        // the highlight also needs the row to lie between the list top (6 pixels of slack) and the
        // list bottom.
        int selectedRow = visibleClassIndices.indexOf(selectedClassIndex);
        int selectedRowY = listY + selectedRow * classRowHeight;
        if (selectedRow >= 0 && selectedRowY >= listTop - 6 && selectedRowY + fieldHeight < listBottom) {
            int rx = padding - 2;
            int rw = leftPanelWidth - padding + 2;
            guiGraphics.m_280509_(rx - 2, selectedRowY - 2, rx + rw + 2, selectedRowY + fieldHeight + 2, GuiTheme.withAlpha(40, frostAccent));
            guiGraphics.m_280509_(rx, selectedRowY, rx + rw, selectedRowY + fieldHeight, GuiTheme.withAlpha(90, frostAccent));
            guiGraphics.m_280509_(rx, selectedRowY, rx + 3, selectedRowY + fieldHeight, GuiTheme.withAlpha(150, borderAccent));
        }
        
        String classesHeader = Component.m_237115_("classmod.admin.classes").getString();
        // With a filter hiding classes the header gains a count, such as ' (3/10)' for 3 matches
        // out of 10.
        if (visibleClassIndices.size() != editableClasses.size()) {
            classesHeader += " (" + visibleClassIndices.size() + "/" + editableClasses.size() + ")";
        }
        guiGraphics.m_280488_(f_96547_, classesHeader, padding, panelTop + 2, 0xB2C5EF);
        guiGraphics.m_280509_(padding, panelTop + 10, leftPanelWidth + padding - 5, panelTop + 11, GuiTheme.withAlpha(110, borderAccent));
        GuiTheme.drawInput(guiGraphics, classFilterField, accentRgb);
        GuiTheme.drawScrollbar(guiGraphics, padding + leftPanelWidth - 5, listTop, listBottom - listTop, leftPanelScroll, maxLeftPanelScroll, accentRgb);
        // A message replaces the list only when the filter hid every class, not when there are no
        // classes at all.
        if (visibleClassIndices.isEmpty() && !editableClasses.isEmpty()) {
            guiGraphics.m_280614_(f_96547_, Component.m_237115_("classmod.admin.filter.empty"), padding + 2, listTop + 4, 0x505A68, false);
        }
        
        if (selectedClassIndex >= 0 && selectedClassIndex < editableClasses.size()) {
            guiGraphics.m_280488_(f_96547_, Component.m_237110_("classmod.admin.edit", 
                editableClasses.get(selectedClassIndex).getDisplayName()).getString(),
                leftPanelWidth + padding * 2, panelTop + 2, 0x757E91);
            GuiTheme.drawScrollbar(guiGraphics, f_96543_ - padding - 4, listTop, rightContentBottom - listTop, rightPanelScroll, maxRightPanelScroll, accentRgb);
            int rightPanelX = leftPanelWidth + padding * 2;
            // Labels are placed from the y position of their widget, so a label appears only while
            // its widget was built in the last refresh.
            if (displayNameField != null) drawEditorLabel(guiGraphics, Component.m_237115_("classmod.admin.display_name"), rightPanelX + 2, displayNameField.m_252907_() + 5, accentRgb);
            if (descriptionField != null) drawEditorLabel(guiGraphics, Component.m_237115_("classmod.admin.description"), rightPanelX + 2, descriptionField.m_252907_() + 5, accentRgb);
            if (tagsField != null) drawEditorLabel(guiGraphics, Component.m_237115_("classmod.admin.tags"), rightPanelX + 2, tagsField.m_252907_() + 5, accentRgb);
            if (redSlider != null) drawEditorLabel(guiGraphics, Component.m_237115_("classmod.admin.color"), rightPanelX + 2, redSlider.m_252907_() + 5, accentRgb);
            if (iconSlotWidget != null) drawEditorLabel(guiGraphics, Component.m_237115_("classmod.admin.icon_item"), rightPanelX + 2, iconSlotWidget.m_252907_() + 5, accentRgb);
            if (isSectionHeaderVisible(attributesHeaderY)) drawSectionLabel(guiGraphics, Component.m_237115_("classmod.admin.attributes"), rightPanelX + 2, attributesHeaderY + 3, accentRgb);
            if (isSectionHeaderVisible(starterKitHeaderY)) drawSectionLabel(guiGraphics, Component.m_237115_("classmod.admin.starter_kit"), rightPanelX + 2, starterKitHeaderY + 3, accentRgb);
            if (isSectionHeaderVisible(commandsHeaderY)) drawSectionLabel(guiGraphics, Component.m_237115_("classmod.admin.select_commands"), rightPanelX + 2, commandsHeaderY + 3, accentRgb);
        }

        GuiTheme.drawInput(guiGraphics, displayNameField, accentRgb);
        GuiTheme.drawInput(guiGraphics, descriptionField, accentRgb);
        drawDescriptionPreview(guiGraphics, accentRgb);
        GuiTheme.drawInput(guiGraphics, tagsField, accentRgb);
        drawColorPreview(guiGraphics);
        for (AttributeEditRow row : attributeRows) row.drawFields(guiGraphics, accentRgb);
        for (StarterKitEditRow row : starterKitRows) row.drawFields(guiGraphics, accentRgb);
        for (ClassSelectionCommandEditRow row : classCommandRows) row.drawFields(guiGraphics, accentRgb);
        GuiTheme.drawInput(guiGraphics, epicFightStaminaField, accentRgb);
        for (EpicFightSkillEditRow row : epicFightSkillRows) row.drawFields(guiGraphics, accentRgb);
        
        // Widgets are drawn after the input backgrounds and row panels so they appear on top of
        // them.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, f_96547_, f_96543_, f_96544_);
    }
    
    /**
     * Each unit of delta becomes 15 pixels, inverted so a positive delta scrolls toward the top: a
     * delta of 1 gives -15. A delta too small to change the integer amount is consumed without
     * effect. Any real scroll applies edits and rebuilds, since only rows in view exist as
     * widgets.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        applyLayoutMetrics();
        int scrollAmount = (int) (-delta * 15);
        if (scrollAmount == 0) return true;

        // The pointer's x picks the panel. The right panel scrolls only with a selection, and a
        // pointer exactly on the boundary falls through to the default handling.
        if (mouseX < leftPanelWidth + padding) {
            int newScroll = Math.max(0, Math.min(maxLeftPanelScroll, leftPanelScroll + scrollAmount));
            if (newScroll != leftPanelScroll) {
                applyCurrentEdits();
                leftPanelScroll = newScroll;
                refreshWidgets();
            }
            return true;
        } else if (mouseX > leftPanelWidth + padding && selectedClassIndex >= 0) {
            int newScroll = Math.max(0, Math.min(maxRightPanelScroll, rightPanelScroll + scrollAmount));
            if (newScroll != rightPanelScroll) {
                applyCurrentEdits();
                rightPanelScroll = newScroll;
                refreshWidgets();
            }
            return true;
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draws a 26 by 44 swatch right of the red slider using the live slider values, so the color
     * updates while dragging, before applyCurrentEdits runs.
     */
    private void drawColorPreview(GuiGraphics guiGraphics) {
        if (redSlider == null || greenSlider == null || blueSlider == null) return;
        int previewColor = (redSlider.getChannelValue() << 16)
            | (greenSlider.getChannelValue() << 8)
            | blueSlider.getChannelValue();
        int px = redSlider.m_252754_() + redSlider.m_5711_() + 8;
        int py = redSlider.m_252907_();
        int pw = 26;
        int ph = 44;
        guiGraphics.m_280509_(px - 1, py - 1, px + pw + 1, py + ph + 1, GuiTheme.withAlpha(180, 0x33261E));
        // OR with 0xFF000000 forces full opacity, since the packed RGB has no alpha byte.
        guiGraphics.m_280509_(px, py, px + pw, py + ph, 0xFF000000 | previewColor);
    }

    /**
     * Draws the wrapped description in a box below the description field, descriptionPreviewHeight
     * minus 8 tall. It is skipped when the box top is outside the panel, shows a placeholder for
     * blank text, and stops adding lines once the next one would not fit.
     */
    private void drawDescriptionPreview(GuiGraphics guiGraphics, int accent) {
        if (descriptionField == null) return;
        int previewX = descriptionField.m_252754_();
        int previewY = descriptionField.m_252907_() + descriptionField.m_93694_() + 4;
        int previewW = descriptionField.m_5711_();
        int previewH = descriptionPreviewHeight - 8;
        if (previewY < panelTop - 10 || previewY >= rightContentBottom) return;

        GuiTheme.drawPanelFlat(guiGraphics, previewX, previewY, previewW, previewH, accent);
        String text = descriptionField.m_94155_();
        if (text == null || text.isBlank()) {
            guiGraphics.m_280614_(f_96547_, Component.m_237115_("classmod.profile.form_not_filled"), previewX + 6,
                    previewY + 6, 0x505A68, false);
            return;
        }

        int lineY = previewY + 6;
        // A line may only start while a full line height plus 2 pixels still fits above the box
        // bottom.
        int maxY = previewY + previewH - f_96547_.f_92710_ - 2;
        for (String line : wrapTextForWidth(text, previewW - 12)) {
            if (lineY > maxY) break;
            guiGraphics.m_280056_(f_96547_, line, previewX + 6, lineY, 0xB2C5EF, false);
            lineY += f_96547_.f_92710_ + 1;
        }
    }

    /**
     * Adds up the same steps refreshWidgets moves fieldY by. A section added there without a
     * matching term here would make the end of the form unreachable by scrolling.
     */
    private int computeRightPanelContentHeight(ClassDefinition selected) {
        int h = 6;
        h += formRowHeight;                 // display name
        h += formRowHeight + descriptionPreviewHeight; // description + preview
        h += formRowHeight;                 // tags
        h += 54;                            // color sliders
        h += 36;                            // icon picker
        h += fieldHeight + 14;              // curator class toggle
        // For example, 3 attributes with 28-pixel rows and 20-pixel fields add 24 + 84 + 20 + 16 =
        // 144 pixels.
        h += 24 + selected.getAttributes().size() * attributeRowHeight + fieldHeight + 16;
        h += 24 + selected.getStarterKit().size() * kitRowHeight + fieldHeight + 16;
        h += 24 + selected.getSelectionCommands().size() * commandRowHeight + fieldHeight + 14;
        if (epicFightLoaded) {
            h += 20 + fieldHeight + 8 + selected.getEpicFightSkills().size() * epicFightSkillRowHeight + 30;
        }
        h += fieldHeight * 2 + 28;          // restrictions and delete buttons
        return h;
    }

    /**
     * A header needs 18 pixels between listTop and rightContentBottom and must have been laid out
     * in the last refresh.
     */
    private boolean isSectionHeaderVisible(int y) {
        return y != Integer.MIN_VALUE && y >= listTop && y + 18 <= rightContentBottom;
    }

    /**
     * A control is built only if its top is at or below listTop and its bottom, counting at least
     * 1 pixel of height, stays 2 pixels above rightContentBottom. With listTop 70 and bottom 400,
     * a 20-high field at y 378 fits (398 <= 398) while one at 379 does not.
     */
    private boolean isContentVisible(int y, int height) {
        return y >= listTop && y + Math.max(1, height) <= rightContentBottom - 2;
    }

    /**
     * A 2-pixel accent bar sits left of the label, which is drawn 6 pixels further right.
     */
    private void drawEditorLabel(GuiGraphics guiGraphics, Component label, int x, int y, int accent) {
        int color = GuiTheme.borderFrom(accent);
        guiGraphics.m_280509_(x, y + 1, x + 2, y + 9, GuiTheme.withAlpha(220, color));
        guiGraphics.m_280614_(f_96547_, label, x + 6, y, 0xB2C5EF, false);
    }

    /**
     * The label panel is the text width plus 18, at least 92 and at most the room left to the
     * screen edge, though never below 92.
     */
    private void drawSectionLabel(GuiGraphics guiGraphics, Component label, int x, int y, int accent) {
        int width = Math.min(Math.max(92, f_96547_.m_92852_(label) + 18), Math.max(92, this.f_96543_ - x - padding));
        GuiTheme.drawMiniPanel(guiGraphics, x, y - 2, width, 15, accent);
        guiGraphics.m_280509_(x + 4, y + 1, x + 6, y + 9, GuiTheme.withAlpha(235, GuiTheme.borderFrom(accent)));
        guiGraphics.m_280614_(f_96547_, label, x + 10, y, 0xEDFAFF, false);
    }

    /**
     * Derives all sizes from the current screen size through GuiLayout, working from the footer
     * upward: the bottom buttons sit at bottomBarY, the panels end above them, the Add Class
     * button sits one field height plus gap above the panel bottom, and the list starts below the
     * filter box. Called before every rebuild, render and scroll.
     */
    private void applyLayoutMetrics() {
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int gap = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        padding = GuiLayout.clamp(6, 12, GuiLayout.outerPad(f_96541_, f_96543_, f_96544_) - 1);
        leftPanelWidth = GuiLayout.clamp(170, 320, f_96543_ / 3);
        fieldHeight = GuiLayout.clamp(18, 26, controlH);
        formRowHeight = fieldHeight + GuiLayout.clamp(10, 16, f_96544_ / 42);
        descriptionPreviewHeight = GuiLayout.clamp(38, 78, Math.max(42, f_96544_ / 9));
        attributeRowHeight = fieldHeight + GuiLayout.clamp(10, 16, f_96544_ / 48);
        kitRowHeight = fieldHeight * 2 + GuiLayout.clamp(16, 24, f_96544_ / 34);
        commandRowHeight = fieldHeight + GuiLayout.clamp(10, 16, f_96544_ / 42);
        epicFightSkillRowHeight = fieldHeight + GuiLayout.clamp(6, 12, f_96544_ / 48);
        bottomButtonHeight = GuiLayout.clamp(20, 30, controlH + 4);
        bottomBarY = GuiLayout.footerY(f_96544_, padding, bottomButtonHeight);
        panelTop = GuiLayout.subtitleY(f_96541_, f_96544_) + gap + 2;
        // Reserve space above the footer for the three bottom buttons.
        panelBottom = bottomBarY - fieldHeight - gap - 10;
        // The right panel's content may reach the panel bottom, while the class list stops at the
        // Add Class button.
        addClassButtonY = panelBottom - fieldHeight - gap;
        rightContentBottom = panelBottom;

        // The filter box sits 12 pixels below the panel top, leaving room for the header, and the
        // class list starts 6 pixels below the box.
        filterFieldY = panelTop + 12;
        listTop = filterFieldY + fieldHeight + 6;
        rightPanelBottomMargin = f_96544_ - panelBottom;
    }
    
    /**
     * Case-insensitive substring match with Locale.ROOT on id, display name and each non-null tag;
     * the query is trimmed, so '  war ' matches 'Warrior', and a blank filter matches every class.
     */
    private boolean matchesFilter(ClassDefinition def) {
        if (classFilter == null || classFilter.isBlank()) return true;
        String query = classFilter.trim().toLowerCase(Locale.ROOT);
        if (def.getId().toLowerCase(Locale.ROOT).contains(query)
                || def.getDisplayName().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        List<String> tags = def.getTags();
        for (String tag : tags) {
            if (tag != null && tag.toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the text into paragraphs at line breaks and wraps each to maxWidth pixels, preferring
     * to break at the last space or tab. Empty paragraphs become empty lines, and empty lines at
     * the end are dropped.
     */
    private List<String> wrapTextForWidth(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }

        String normalized = text.replace("\r", "");
        // Carriage returns are removed first, so Windows line endings split the same as plain line
        // breaks.
        for (String paragraph : normalized.split("\n")) {
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }

            String remaining = paragraph;
            while (!remaining.isEmpty()) {
                // The font call is used as the longest leading part of remaining that fits
                // maxWidth; an empty result stops the paragraph so the loop cannot spin.
                String next = f_96547_.m_92834_(remaining, maxWidth);
                if (next.isEmpty()) {
                    break;
                }

                // Only a cut line is shortened to its last space or tab, and only if that space is
                // not at position 0: 'hello world' cut to 'hello wo' becomes 'hello' and 'world'
                // starts the next line.
                if (next.length() < remaining.length()) {
                    int lastSpace = Math.max(next.lastIndexOf(' '), next.lastIndexOf('\t'));
                    if (lastSpace > 0) {
                        next = next.substring(0, lastSpace);
                    }
                }

                // If trimming leaves nothing, as with a run of spaces, the raw width cut is used
                // so the loop still moves forward.
                next = next.stripTrailing();
                if (next.isEmpty()) {
                    next = f_96547_.m_92834_(remaining, Math.max(1, maxWidth));
                }

                lines.add(next);
                // Leading whitespace of the rest is dropped so the next line does not start with
                // the space it was broken at.
                remaining = remaining.substring(Math.min(next.length(), remaining.length())).stripLeading();
            }
        }
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }
    
    @Override
    public boolean m_7043_() { return true; }
    
    /**
     * Edits one attribute entry by list index. The attribute id lives only in the list and changes
     * through the picker callback, while the amount comes from its box and the operation is held
     * in this row until applyCurrentEdits writes both back through toAttribute.
     */
    private class AttributeEditRow {
        private AnimatedButton attributePickButton;
        private EditBox amountField;
        private AnimatedButton operationButton;
        private final int x;
        private final int y;
        private final int rowWidth;
        private final int index;
        /**
         * Starts as the entry's operation and is changed by cycleOperation; toAttribute and
         * readRawAmount use it to convert the box text.
         */
        private AttributeModifier.Operation operation;
        
        public AttributeEditRow(int x, int y, int width, ClassAttribute attr, int index) {
            this.x = x;
            this.y = y;
            this.rowWidth = width;
            this.index = index;
            this.operation = attr.getOperation();
        }
        
        /**
         * Re-reads the entry from the list instead of using the constructor argument, and does
         * nothing if the selection or index is no longer valid.
         */
        public void addToScreen() {
            if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
            List<ClassAttribute> attrs = editableClasses.get(selectedClassIndex).getAttributes();
            if (index < 0 || index >= attrs.size()) return;
            ClassAttribute attr = attrs.get(index);
            final int attrIndex = index;

            String shortName = AttributeNameHelper.displayName(attr.getAttributeId());

            int rowH = Math.max(18, fieldHeight);
            int gap = 5;
            int removeW = 20;
            // Operation and amount widths scale with the row and are clamped; the pick button
            // takes what is left, but at least 72.
            int operationW = GuiLayout.clamp(70, 92, rowWidth / 6);
            int amountW = GuiLayout.clamp(48, 70, rowWidth / 5);
            int minPickW = 72;
            int pickW = Math.max(minPickW, rowWidth - removeW - operationW - amountW - gap * 3);
            int amountX = x + pickW + gap;
            int operationX = amountX + amountW + gap;
            int removeX = operationX + operationW + gap;

            attributePickButton = new AnimatedButton(
                x, y, pickW, rowH,
                Component.m_237113_(shortName).m_130938_(s -> s.m_131136_(false)),
                btn -> {
                    // Edits are applied before the picker opens, so the callback keeps the amount
                    // and operation already typed and replaces only the id. The class is found by
                    // id in both places, and an index past the list end gets an empty current id
                    // and an ignored result.
                    applyCurrentEdits();
                    if (f_96541_ != null && selectedClassIndex >= 0 && selectedClassIndex < editableClasses.size()) {
                        final String targetClassId = editableClasses.get(selectedClassIndex).getId();
                        int editingIndex = findEditableClassIndexById(targetClassId);
                        if (editingIndex < 0) {
                            return;
                        }
                        ClassDefinition targetDef = editableClasses.get(editingIndex);
                        List<ClassAttribute> list = targetDef.getAttributes();
                        String currentId = attrIndex < list.size() ? list.get(attrIndex).getAttributeId() : "";
                        f_96541_.m_91152_(new AttributePickerScreen(
                                AdminConfigScreen.this,
                                currentId,
                                newId -> {
                                    int callbackIndex = findEditableClassIndexById(targetClassId);
                                    if (callbackIndex < 0) {
                                        return;
                                    }
                                    ClassDefinition callbackDef = editableClasses.get(callbackIndex);
                                    List<ClassAttribute> callbackAttributes = callbackDef.getAttributes();
                                    if (attrIndex < callbackAttributes.size()) {
                                        ClassAttribute old = callbackAttributes.get(attrIndex);
                                        callbackAttributes.set(attrIndex, new ClassAttribute(newId, old.getAmount(), old.getOperation()));
                                        hasUnsavedLocalChanges = true;
                                    }
                                },
                                AdminConfigScreen.this::refreshWidgets
                        ));
                    }
                },
                getUiAccent()
            );
            ResourceLocation attrId = ResourceLocation.m_135820_(attr.getAttributeId());
            MutableComponent attributeTooltip = Component.m_237113_(AttributeNameHelper.displayName(attr.getAttributeId()))
                    .m_130946_("\n")
                    .m_7220_(Component.m_237110_("classmod.admin.attribute.source", AttributeNameHelper.sourceName(attrId)))
                    .m_130946_("\n")
                    .m_7220_(Component.m_237113_(attr.getAttributeId()))
                    .m_130946_("\n")
                    .m_7220_(Component.m_237115_("classmod.admin.tooltip.attribute"));
            attributePickButton.m_257544_(Tooltip.m_257550_(attributeTooltip));
            m_142416_(attributePickButton);

            amountField = new EditBox(f_96547_, amountX, y, amountW, rowH, Component.m_237119_());
            // The amount is shown through formatEditorAmount for the row's operation; the hint
            // reads '%' for percent operations and '#' otherwise.
            amountField.m_94144_(ClassAttribute.formatEditorAmount(attr.getAmount(), operation));
            amountField.m_94199_(10);
            amountField.m_257771_(Component.m_237113_(ClassAttribute.isPercentOperation(operation) ? "%" : "#").m_130938_(s -> s.m_131136_(false)));
            GuiTheme.styleEditBox(amountField);
            m_142416_(amountField);

            operationButton = new AnimatedButton(
                operationX, y, operationW, rowH,
                Component.m_237113_(getOperationShortName(operation)).m_130938_(s -> s.m_131136_(false)),
                btn -> cycleOperation(),
                getUiAccent()
            );
            operationButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.operation")));
            m_142416_(operationButton);
            
            m_142416_(new AnimatedButton(
                removeX, y, removeW, rowH,
                Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)),
                btn -> removeAttribute(attrIndex),
                getUiAccent()
            ));
        }

        /**
         * One short name per operation constant, read from the translation keys.
         */
        private String getOperationShortName(AttributeModifier.Operation op) {
            return switch (op) {
                case ADDITION -> Component.m_237115_("classmod.admin.operation.addition").getString();
                case MULTIPLY_BASE -> Component.m_237115_("classmod.admin.operation.base").getString();
                case MULTIPLY_TOTAL -> Component.m_237115_("classmod.admin.operation.total").getString();
            };
        }

        /**
         * Reads the box under the old operation before switching, then formats that value for the
         * new one, so the stored value stays the same and only its shown form follows the
         * operation. Operations cycle in enum order and wrap from the last to the first.
         */
        private void cycleOperation() {
            AttributeModifier.Operation[] ops = AttributeModifier.Operation.values();
            AttributeModifier.Operation oldOperation = operation;
            double rawAmount = readRawAmount(oldOperation);
            int nextIndex = (operation.ordinal() + 1) % ops.length;
            operation = ops[nextIndex];
            operationButton.m_93666_(Component.m_237113_(getOperationShortName(operation)).m_130938_(s -> s.m_131136_(false)));
            if (amountField != null) {
                amountField.m_94144_(ClassAttribute.formatEditorAmount(rawAmount, operation));
                amountField.m_257771_(Component.m_237113_(ClassAttribute.isPercentOperation(operation) ? "%" : "#")
                        .m_130938_(style -> style.m_131136_(false)));
            }
        }
        
        /**
         * Draws the row's background panel and the amount box; the buttons draw themselves as
         * widgets.
         */
        public void drawFields(GuiGraphics guiGraphics, int accent) {
            GuiTheme.drawMiniPanel(guiGraphics, x - 4, y - 3, rowWidth + 8, attributeRowHeight - 2, accent);
            GuiTheme.drawInput(guiGraphics, amountField, accent);
        }
        
        /**
         * Returns null on any failure, such as unparsable amount text, so applyCurrentEdits keeps
         * the previous entry.
         */
        public ClassAttribute toAttribute() {
            try {
                List<ClassAttribute> attrs = editableClasses.get(selectedClassIndex).getAttributes();
                String attrId = index < attrs.size() ? attrs.get(index).getAttributeId() : "";
                double amount = readRawAmount(operation);
                return new ClassAttribute(attrId, amount, operation);
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Percent signs are removed and a comma becomes a dot, so '12,5%' parses as 12.5 before
         * conversion. Blank, '-' or '+' count as 0; other bad text throws to the caller.
         */
        private double readRawAmount(AttributeModifier.Operation op) {
            String raw = amountField != null && amountField.m_94155_() != null ? amountField.m_94155_().trim() : "0";
            raw = raw.replace("%", "").replace(',', '.');
            return raw.isBlank() || raw.equals("-") || raw.equals("+")
                    ? 0.0 : ClassAttribute.fromEditorAmount(Double.parseDouble(raw), op);
        }
    }
    
    /**
     * Slider for one color channel, holding a 0..1 fraction of 255 and labelled like 'R: 51'.
     */
    private static class ColorSlider extends AbstractSliderButton {
        private final String label;
        
        /**
         * The start value is clamped to 0..1, and the label is set right away so it shows before
         * the slider is first moved.
         */
        ColorSlider(int x, int y, int width, int height, String label, int value255) {
            super(x, y, width, height, Component.m_237119_(), Math.max(0, Math.min(1, value255 / 255.0)));
            this.label = label;
            m_5695_();
        }
        
        /**
         * Converts back to 0..255 by rounding: a fraction of 0.2 gives 51.
         */
        int getChannelValue() {
            return (int) Math.round(this.f_93577_ * 255.0);
        }
        
        @Override
        protected void m_5695_() {
            String prefix = label;
            m_93666_(Component.m_237113_(prefix + ": " + getChannelValue()).m_130938_(s -> s.m_131136_(false)));
        }
        
        /**
         * Both overrides only relabel; the channel value is read later by applyCurrentEdits and
         * drawColorPreview.
         */
        @Override
        protected void m_5697_() {
            m_5695_();
        }
    }

    /**
     * Edits one kit entry across two lines: icon slot, item button, count box, slot button and
     * remove button on the first, the NBT box on the second. The item comes from the slot widget
     * and the slot from a picker, so only count and NBT are typed.
     */
    private class StarterKitEditRow {
        private IconSlotWidget itemSlotWidget;
        private AnimatedButton pickItemButton;
        private EditBox countField;
        private AnimatedButton slotPickButton;
        private EditBox nbtField;
        private final int x;
        private final int y;
        private final int rowWidth;
        private final int index;
        /**
         * Holds the slot chosen through the slot picker, since no text box backs it; toEntry
         * writes it back.
         */
        private String selectedSlotId = "";

        StarterKitEditRow(int x, int y, int width, StarterKitEntry entry, int index) {
            this.x = x;
            this.y = y;
            this.rowWidth = width;
            this.index = index;
        }

        void addToScreen() {
            if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
            List<StarterKitEntry> kit = editableClasses.get(selectedClassIndex).getStarterKit();
            if (index < 0 || index >= kit.size()) return;
            StarterKitEntry e = kit.get(index);
            final int idx = index;
            // Read from the entry at build time so a rebuild shows the slot stored in the list.
            selectedSlotId = e.getSlotId();

            itemSlotWidget = new IconSlotWidget(x, y, e.getItemId(), e.getNbtData(), () -> openItemPicker(idx));
            m_142416_(itemSlotWidget);

            int rowH = Math.max(18, fieldHeight);
            int removeW = 20;
            int countW = 40;
            int gap = 5;
            // 24 pixels are reserved for the icon slot. Of the rest, at least 140, the slot button
            // takes a third kept between 64 and 124, the count box a fixed 40, and the item button
            // the remainder, at least 60.
            int available = Math.max(140, rowWidth - 24 - removeW - gap * 3);
            int slotW = Math.min(124, Math.max(64, available / 3));
            int itemW = Math.max(60, available - slotW - countW);

            pickItemButton = new AnimatedButton(x + 24, y, itemW, rowH,
                    Component.m_237113_(formatItemLabel(e)).m_130938_(s -> s.m_131136_(false)),
                    btn -> openItemPicker(idx),
                    getUiAccent());
            pickItemButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.kit_item")));
            m_142416_(pickItemButton);

            int countX = x + 24 + itemW + gap;
            countField = new EditBox(f_96547_, countX, y, countW, rowH, Component.m_237119_());
            countField.m_94144_(String.valueOf(e.getCount()));
            countField.m_94199_(3);
            countField.m_257771_(Component.m_237115_("classmod.admin.hint.count"));
            GuiTheme.styleEditBox(countField);
            m_142416_(countField);

            int slotX = countX + countW + gap;
            slotPickButton = new AnimatedButton(slotX, y, slotW, rowH, slotButtonLabel(selectedSlotId),
                    btn -> openSlotPicker(idx),
                    getUiAccent());
            slotPickButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.slot")));
            m_142416_(slotPickButton);

            int removeX = slotX + slotW + gap;
            m_142416_(new AnimatedButton(
                removeX, y, 20, rowH,
                Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)),
                btn -> removeStarterKitItem(idx),
                getUiAccent()
            ));

            int nbtY = y + rowH + 8;
            int nbtW = Math.max(90, rowWidth - 24);
            nbtField = new EditBox(f_96547_, x + 24, nbtY, nbtW, rowH, Component.m_237119_());
            nbtField.m_94199_(32767);
            nbtField.m_94144_(e.getNbtData());
            nbtField.m_257771_(Component.m_237115_("classmod.admin.kit.nbt_hint").m_130938_(s -> s.m_131136_(false)));
            GuiTheme.styleEditBox(nbtField);
            m_142416_(nbtField);
        }

        /**
         * The slot button is relabelled every frame so a slot chosen in the picker shows even
         * before the next rebuild.
         */
        void drawFields(GuiGraphics guiGraphics, int accent) {
            GuiTheme.drawMiniPanel(guiGraphics, x - 4, y - 4, rowWidth + 8, kitRowHeight - 2, accent);
            GuiTheme.drawInput(guiGraphics, countField, accent);
            GuiTheme.drawInput(guiGraphics, nbtField, accent);
            if (slotPickButton != null) {
                slotPickButton.m_93666_(slotButtonLabel(selectedSlotId));
            }
        }

        /**
         * Returns null for an empty item id or a count that is not an integer, so
         * applyCurrentEdits keeps the stored entry in those cases.
         */
        StarterKitEntry toEntry() {
            try {
                String itemId = itemSlotWidget != null ? itemSlotWidget.getItemId().trim() : "";
                if (itemId.isEmpty()) {
                    return null;
                }
                int count = Integer.parseInt(countField.m_94155_());
                String slot = selectedSlotId == null ? "" : selectedSlotId;
                String nbt = nbtField == null ? "" : nbtField.m_94155_();
                return new StarterKitEntry(itemId, count, slot, nbt);
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * The current value passed to the picker is the item id followed by the NBT text. The
         * result is split back through TaczCompat; a result without NBT keeps the old NBT, and
         * count and slot are always kept from the stored entry.
         */
        private void openItemPicker(int kitIndex) {
            applyCurrentEdits();
            if (f_96541_ == null || selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
            final String targetClassId = editableClasses.get(selectedClassIndex).getId();
            int editingIndex = findEditableClassIndexById(targetClassId);
            if (editingIndex < 0) {
                return;
            }
            ClassDefinition targetDef = editableClasses.get(editingIndex);
            List<StarterKitEntry> list = targetDef.getStarterKit();
            String currentId = kitIndex < list.size()
                    ? list.get(kitIndex).getItemId() + list.get(kitIndex).getNbtData()
                    : "";
            f_96541_.m_91152_(new ItemPickerScreen(
                    AdminConfigScreen.this,
                    currentId,
                    newId -> {
                        int callbackIndex = findEditableClassIndexById(targetClassId);
                        if (callbackIndex < 0) {
                            return;
                        }
                        ClassDefinition callbackDef = editableClasses.get(callbackIndex);
                        List<StarterKitEntry> callbackStarterKit = callbackDef.getStarterKit();
                        if (kitIndex < callbackStarterKit.size()) {
                            StarterKitEntry old = callbackStarterKit.get(kitIndex);
                            String itemId = TaczCompat.itemIdFromEncoded(newId);
                            String nbt = TaczCompat.nbtFromEncoded(newId);
                            if (nbt.isBlank()) {
                                nbt = old.getNbtData();
                            }
                            callbackStarterKit.set(kitIndex, new StarterKitEntry(itemId, old.getCount(), old.getSlotId(), nbt));
                            // The row's widgets are updated in place only when the same class is
                            // selected and this row still shows the same entry.
                            if (selectedClassIndex == callbackIndex && itemSlotWidget != null && index == kitIndex) {
                                itemSlotWidget.setItem(itemId, nbt);
                                if (nbtField != null) nbtField.m_94144_(nbt);
                                if (pickItemButton != null) {
                                    pickItemButton.m_93666_(Component.m_237113_(formatItemLabel(itemId, nbt))
                                            .m_130938_(s -> s.m_131136_(false)));
                                }
                            }
                            hasUnsavedLocalChanges = true;
                        }
                    },
                    AdminConfigScreen.this::refreshWidgets,
                    true
            ));
        }

        /**
         * Same flow as the item picker, for the slot: look up by id, replace only the slot, and
         * update this row's label if it still shows that entry.
         */
        private void openSlotPicker(int kitIndex) {
            applyCurrentEdits();
            if (f_96541_ == null || selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
            final String targetClassId = editableClasses.get(selectedClassIndex).getId();
            int editingIndex = findEditableClassIndexById(targetClassId);
            if (editingIndex < 0) {
                return;
            }
            ClassDefinition targetDef = editableClasses.get(editingIndex);
            List<StarterKitEntry> list = targetDef.getStarterKit();
            String currentSlot = kitIndex < list.size() ? list.get(kitIndex).getSlotId() : "";
            f_96541_.m_91152_(new SlotPickerScreen(
                    AdminConfigScreen.this,
                    currentSlot,
                    newSlot -> {
                        int callbackIndex = findEditableClassIndexById(targetClassId);
                        if (callbackIndex < 0) {
                            return;
                        }
                        ClassDefinition callbackDef = editableClasses.get(callbackIndex);
                        List<StarterKitEntry> callbackStarterKit = callbackDef.getStarterKit();
                        if (kitIndex < callbackStarterKit.size()) {
                            StarterKitEntry old = callbackStarterKit.get(kitIndex);
                            callbackStarterKit.set(kitIndex,
                                    new StarterKitEntry(old.getItemId(), old.getCount(), newSlot, old.getNbtData()));
                            if (selectedClassIndex == callbackIndex && index == kitIndex) {
                                selectedSlotId = newSlot;
                                if (slotPickButton != null) {
                                    slotPickButton.m_93666_(slotButtonLabel(newSlot));
                                }
                            }
                            hasUnsavedLocalChanges = true;
                        }
                    },
                    AdminConfigScreen.this::refreshWidgets
            ));
        }

        private static String formatItemLabel(StarterKitEntry entry) {
            return entry == null ? "?" : formatItemLabel(entry.getItemId(), entry.getNbtData());
        }

        /**
         * If the display name is the raw id, the namespace is dropped, so 'minecraft:bread' shows
         * as 'bread'; names over 16 characters are cut to 13 plus three dots.
         */
        private static String formatItemLabel(String itemId, String nbtData) {
            if (itemId == null || itemId.isBlank()) return "?";
            String display = TaczCompat.displayName(itemId, nbtData);
            int colon = itemId.indexOf(':');
            if (display.equals(itemId) && colon >= 0 && colon < itemId.length() - 1) {
                display = itemId.substring(colon + 1);
            }
            return display.length() > 16 ? display.substring(0, 13) + "..." : display;
        }

        /**
         * Known slot names and their aliases map to translated labels, and an empty slot shows as
         * automatic. An all-digit slot uses the hotbar label with that number, such as '3'; any
         * other text is shown as typed.
         */
        private Component slotButtonLabel(String slotId) {
            String label = switch ((slotId == null ? "" : slotId.trim()).toLowerCase()) {
                case "" -> Component.m_237115_("classmod.admin.slot.auto").getString();
                case "hand", "mainhand" -> Component.m_237115_("classmod.admin.slot.mainhand").getString();
                case "offhand" -> Component.m_237115_("classmod.admin.slot.offhand").getString();
                case "head", "helmet" -> Component.m_237115_("classmod.admin.slot.head").getString();
                case "chest", "chestplate" -> Component.m_237115_("classmod.admin.slot.chest").getString();
                case "legs", "leggings" -> Component.m_237115_("classmod.admin.slot.legs").getString();
                case "feet", "boots" -> Component.m_237115_("classmod.admin.slot.feet").getString();
                default -> {
                    String id = slotId == null ? "" : slotId.trim();
                    yield id.matches("\\d+")
                            ? Component.m_237110_("classmod.admin.slot.hotbar_number", id).getString()
                            : id;
                }
            };
            return Component.m_237113_(label).m_130938_(s -> s.m_131136_(false));
        }
    }

    /**
     * Edits one selection command. The text comes from its box, while executor and elevated are
     * held in this row and set by the two buttons until toEntry writes them back.
     */
    private class ClassSelectionCommandEditRow {
        private EditBox commandField;
        private AnimatedButton executorButton;
        private AnimatedButton elevateButton;
        private final int x;
        private final int y;
        private final int rowWidth;
        private final int index;
        private ClassSelectionCommandEntry.Executor executor;
        private boolean elevated;

        ClassSelectionCommandEditRow(int x, int y, int width, int index) {
            this.x = x;
            this.y = y;
            this.rowWidth = width;
            this.index = index;
        }

        void addToScreen() {
            if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
            List<ClassSelectionCommandEntry> commands = editableClasses.get(selectedClassIndex).getSelectionCommands();
            if (index < 0 || index >= commands.size()) return;
            ClassSelectionCommandEntry entry = commands.get(index);
            final int idx = index;
            this.executor = entry.getExecutor();
            this.elevated = entry.isElevated();

            int rowH = Math.max(18, fieldHeight);
            int gap = 5;
            int modeW = GuiLayout.clamp(62, 82, rowWidth / 7);
            int opW = GuiLayout.clamp(72, 96, rowWidth / 7);
            int removeW = 20;
            int commandW = Math.max(100, rowWidth - modeW - opW - removeW - gap * 3);

            commandField = new EditBox(f_96547_, x, y, commandW, rowH, Component.m_237119_());
            commandField.m_94199_(32767);
            commandField.m_94144_(entry.getCommand());
            commandField.m_257771_(Component.m_237115_("classmod.admin.hint.command"));
            GuiTheme.styleEditBox(commandField);
            m_142416_(commandField);

            executorButton = new AnimatedButton(x + commandW + gap, y, modeW, rowH,
                    executorLabel(executor),
                    btn -> cycleExecutor(),
                    getUiAccent());
            executorButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.executor")));
            m_142416_(executorButton);

            elevateButton = new AnimatedButton(x + commandW + gap + modeW + gap, y, opW, rowH,
                    elevatedLabel(elevated),
                    btn -> toggleElevated(),
                    getUiAccent());
            elevateButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("classmod.admin.tooltip.elevated")));
            m_142416_(elevateButton);

            m_142416_(new AnimatedButton(
                x + commandW + gap + modeW + gap + opW + gap, y, removeW, rowH,
                Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)),
                btn -> removeSelectionCommand(idx),
                getUiAccent()
            ));
        }

        void drawFields(GuiGraphics guiGraphics, int accent) {
            GuiTheme.drawMiniPanel(guiGraphics, x - 4, y - 3, rowWidth + 8, commandRowHeight - 2, accent);
            GuiTheme.drawInput(guiGraphics, commandField, accent);
        }

        /**
         * Never returns null once built, so a blank command is written back as an entry with empty
         * text rather than being removed.
         */
        ClassSelectionCommandEntry toEntry() {
            if (commandField == null) return null;
            String command = commandField.m_94155_() == null ? "" : commandField.m_94155_().trim();
            if (command.isEmpty()) {
                return new ClassSelectionCommandEntry("", executor, elevated);
            }
            return new ClassSelectionCommandEntry(command, executor, elevated);
        }

        /**
         * Toggles between PLAYER and SERVER; any value that is not PLAYER, null included, moves to
         * PLAYER.
         */
        private void cycleExecutor() {
            executor = executor == ClassSelectionCommandEntry.Executor.PLAYER
                    ? ClassSelectionCommandEntry.Executor.SERVER
                    : ClassSelectionCommandEntry.Executor.PLAYER;
            if (executorButton != null) executorButton.m_93666_(executorLabel(executor));
        }

        private void toggleElevated() {
            elevated = !elevated;
            if (elevateButton != null) elevateButton.m_93666_(elevatedLabel(elevated));
        }

        /**
         * Any executor other than SERVER is shown with the player label.
         */
        private Component executorLabel(ClassSelectionCommandEntry.Executor current) {
            return current == ClassSelectionCommandEntry.Executor.SERVER
                    ? Component.m_237115_("classmod.admin.command.executor.server").m_130938_(s -> s.m_131136_(false))
                    : Component.m_237115_("classmod.admin.command.executor.player").m_130938_(s -> s.m_131136_(false));
        }

        private Component elevatedLabel(boolean isElevated) {
            return isElevated
                    ? Component.m_237115_("classmod.admin.command.elevated.on").m_130938_(s -> s.m_131136_(false))
                    : Component.m_237115_("classmod.admin.command.elevated.off").m_130938_(s -> s.m_131136_(false));
        }
    }

    /** Row editor for one Epic Fight skill slot override. */
    private class EpicFightSkillEditRow {
        /**
         * Order used by cycleSlot, which wraps from the last slot back to dodge; a slot missing
         * from this list restarts at index 0, so its next value is guard.
         */
        private static final String[] SLOT_ORDER = {
                "dodge", "guard", "passive1", "passive2", "passive3", "mover", "identity",
                "weapon_passive", "weapon_innate", "knockdown_wakeup"
        };

        private AnimatedButton skillPickButton;
        private AnimatedButton slotButton;
        private final int x;
        private final int y;
        private final int rowWidth;
        private final int index;
        /**
         * Slot and skill id are held in the row, loaded in addToScreen and changed by the slot
         * button and the picker callback.
         */
        private String slot = "dodge";
        private String skillId = "";

        EpicFightSkillEditRow(int x, int y, int width, int index) {
            this.x = x;
            this.y = y;
            this.rowWidth = width;
            this.index = index;
        }

        void addToScreen() {
            if (selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
            List<EpicFightSkillEntry> skills = editableClasses.get(selectedClassIndex).getEpicFightSkills();
            if (index < 0 || index >= skills.size()) return;
            EpicFightSkillEntry entry = skills.get(index);
            final int idx = index;
            // Copied from the entry when built, so a rebuild shows the stored slot and skill.
            this.slot = entry.getSlot();
            this.skillId = entry.getSkillId();

            int rowH = Math.max(18, fieldHeight);
            int removeW = 20;
            int gap = 5;
            // The slot button is a quarter of the row kept between 60 and 110; the skill button
            // takes the rest, at least 90.
            int slotW = Math.min(110, Math.max(60, rowWidth / 4));
            int skillW = Math.max(90, rowWidth - slotW - removeW - gap * 2);

            slotButton = new AnimatedButton(x, y, slotW, rowH,
                    Component.m_237113_(slotLabel(slot)).m_130938_(s -> s.m_131136_(false)),
                    btn -> cycleSlot(),
                    getUiAccent());
            m_142416_(slotButton);

            skillPickButton = new AnimatedButton(x + slotW + gap, y, skillW, rowH,
                    Component.m_237113_(formatSkillLabel(skillId)).m_130938_(s -> s.m_131136_(false)),
                    btn -> openEpicFightSkillPicker(idx),
                    getUiAccent());
            m_142416_(skillPickButton);

            m_142416_(new AnimatedButton(
                    x + slotW + gap + skillW + gap, y, removeW, rowH,
                    Component.m_237113_("X").m_130938_(s -> s.m_131136_(false)),
                    btn -> removeEpicFightSkill(idx),
                    getUiAccent()));
        }

        /**
         * Relabels the skill button every frame from skillId, so a picker result shows before the
         * next rebuild.
         */
        void drawFields(GuiGraphics guiGraphics, int accent) {
            if (skillPickButton != null) {
                skillPickButton.m_93666_(Component.m_237113_(formatSkillLabel(skillId)).m_130938_(s -> s.m_131136_(false)));
            }
        }

        /**
         * Always returns an entry, so every built row overwrites its list entry in
         * applyCurrentEdits.
         */
        EpicFightSkillEntry toEntry() {
            return new EpicFightSkillEntry(slot, skillId);
        }

        /**
         * Moves to the next slot in SLOT_ORDER: 'dodge' becomes 'guard', and 'knockdown_wakeup'
         * wraps to 'dodge'.
         */
        private void cycleSlot() {
            int current = 0;
            for (int i = 0; i < SLOT_ORDER.length; i++) {
                if (SLOT_ORDER[i].equals(slot)) {
                    current = i;
                    break;
                }
            }
            slot = SLOT_ORDER[(current + 1) % SLOT_ORDER.length];
            if (slotButton != null) {
                slotButton.m_93666_(Component.m_237113_(slotLabel(slot)).m_130938_(s -> s.m_131136_(false)));
            }
        }

        /**
         * Opens the skill picker for the class found by id. The callback replaces only the skill
         * id and keeps the stored slot, and updates this row's skillId only if the same class and
         * entry are still shown.
         */
        private void openEpicFightSkillPicker(int skillIndex) {
            applyCurrentEdits();
            if (f_96541_ == null || selectedClassIndex < 0 || selectedClassIndex >= editableClasses.size()) return;
            final String targetClassId = editableClasses.get(selectedClassIndex).getId();
            int editingIndex = findEditableClassIndexById(targetClassId);
            if (editingIndex < 0) {
                return;
            }
            ClassDefinition targetDef = editableClasses.get(editingIndex);
            List<EpicFightSkillEntry> list = targetDef.getEpicFightSkills();
            String currentId = skillIndex < list.size() ? list.get(skillIndex).getSkillId() : "";
            f_96541_.m_91152_(new EpicFightSkillPickerScreen(
                    AdminConfigScreen.this,
                    currentId,
                    newId -> {
                        int callbackIndex = findEditableClassIndexById(targetClassId);
                        if (callbackIndex < 0) {
                            return;
                        }
                        ClassDefinition callbackDef = editableClasses.get(callbackIndex);
                        List<EpicFightSkillEntry> callbackSkills = callbackDef.getEpicFightSkills();
                        if (skillIndex >= callbackSkills.size()) return;
                        EpicFightSkillEntry old = callbackSkills.get(skillIndex);
                        callbackSkills.set(skillIndex, new EpicFightSkillEntry(old.getSlot(), newId));
                        if (selectedClassIndex == callbackIndex && index == skillIndex) {
                            skillId = newId;
                        }
                        hasUnsavedLocalChanges = true;
                    },
                    AdminConfigScreen.this::refreshWidgets
            ));
        }

        /**
         * A blank id shows the pick prompt. Otherwise the namespace is dropped, so
         * 'epicfight:roll' shows as 'roll', and names over 18 characters are cut to 15 plus three
         * dots.
         */
        private String formatSkillLabel(String value) {
            String v = value == null ? "" : value.trim();
            if (v.isBlank()) {
                return Component.m_237115_("classmod.admin.pick_epicfight_skill").getString();
            }
            int colon = v.indexOf(':');
            String shortName = colon >= 0 && colon + 1 < v.length() ? v.substring(colon + 1) : v;
            return shortName.length() > 18 ? shortName.substring(0, 15) + "..." : shortName;
        }

        /**
         * Three slot ids get readable names; every other id is shown as stored.
         */
        private String slotLabel(String slotId) {
            return switch (slotId) {
                case "weapon_passive" -> "weapon passive";
                case "weapon_innate" -> "weapon innate";
                case "knockdown_wakeup" -> "wake up";
                default -> slotId;
            };
        }
    }
}
