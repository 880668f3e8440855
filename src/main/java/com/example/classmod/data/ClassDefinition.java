/*
 * Holds the data for one player class: display text, tags, icon item, card texture and accent
 * color, attribute bonuses, starter kit, selection command entries, Epic Fight settings and
 * restriction rules. Each instance starts from the defaults set in the constructor and is then
 * filled through chained setters, either by hand, from a JSON object in fromJson, or from a
 * network buffer in fromNetwork. toJson and fromJson share key names, and toNetwork and
 * fromNetwork must write and read the fields in the same order with the same count encodings. The
 * icon item id and the Epic Fight mode are normalized inside their setters, so JSON, network and
 * hand-built values all pass through the same rules.
 */
package com.example.classmod.data;

import com.example.classmod.network.NetworkDecodeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Definition of a player class (name, attribute bonuses, etc.)
 */
public class ClassDefinition {
    /**
     * Used as the description length cap by both toNetwork and fromNetwork, so the writer and the
     * reader agree on the limit.
     */
    public static final int MAX_DESCRIPTION_LENGTH = 32767;
    private final String id;
    private String displayName;
    private String description;
    private List<String> tags;
    private String passiveDescription;
    private String iconItemId;
    private ResourceLocation cardTexture;
    private int accentColor; // RGB color for card accent
    private boolean curatorOnly;

    private List<ClassAttribute> attributes;
    private List<StarterKitEntry> starterKit;
    private List<ClassSelectionCommandEntry> selectionCommands;

    // Epic Fight compatibility
    private List<EpicFightSkillEntry> epicFightSkills;
    private boolean replaceEpicFightSkills;
    private String epicFightMode; // Supported values: ""/vanilla/epicfight
    private double epicFightStamina;

    // Restrictions
    private List<ClassRestrictionRule> restrictions;

    /**
     * Gives every field a non-null default, so a definition built from an id alone can be
     * serialized at once; the display name starts as the id and the icon starts as
     * "minecraft:barrier".
     */
    public ClassDefinition(String id) {
        this.id = id;
        this.displayName = id;
        this.description = "";
        this.tags = new ArrayList<>();
        this.passiveDescription = "";
        this.iconItemId = "minecraft:barrier";
        this.cardTexture = ResourceLocation.fromNamespaceAndPath("classmod", "textures/gui/card_default.png");
        this.accentColor = 0xFFFFFF;
        this.curatorOnly = false;
        this.attributes = new ArrayList<>();
        this.starterKit = new ArrayList<>();
        this.selectionCommands = new ArrayList<>();
        this.epicFightSkills = new ArrayList<>();
        this.replaceEpicFightSkills = true;
        this.epicFightMode = "";
        this.epicFightStamina = -1.0;
        this.restrictions = new ArrayList<>();
    }

    // Builder methods
    public ClassDefinition setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ClassDefinition setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Stores a copy, so later edits to the caller's list do not reach this definition; unlike
     * setStarterKit and the setters after it, a null list is not accepted here, because the
     * ArrayList copy constructor throws on null.
     */
    public ClassDefinition setTags(List<String> tags) {
        this.tags = new ArrayList<>(tags);
        return this;
    }

    /**
     * Appends to whatever list is current, which after setTags is the private copy.
     */
    public ClassDefinition addTag(String tag) {
        this.tags.add(tag);
        return this;
    }

    public ClassDefinition setPassiveDescription(String passiveDescription) {
        this.passiveDescription = passiveDescription;
        return this;
    }

    public ClassDefinition setIconItem(String itemId) {
        // Stores the normalized form; a null, blank or unparseable id becomes "minecraft:barrier".
        this.iconItemId = normalizeItemId(itemId, "minecraft:barrier");
        return this;
    }

    public ClassDefinition setCardTexture(ResourceLocation cardTexture) {
        this.cardTexture = cardTexture;
        return this;
    }

    public ClassDefinition setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    public ClassDefinition setCuratorOnly(boolean curatorOnly) {
        this.curatorOnly = curatorOnly;
        return this;
    }

    public ClassDefinition setAttributes(List<ClassAttribute> attributes) {
        this.attributes = new ArrayList<>(attributes);
        return this;
    }

    public ClassDefinition addAttribute(ClassAttribute attribute) {
        this.attributes.add(attribute);
        return this;
    }

    public ClassDefinition setStarterKit(List<StarterKitEntry> starterKit) {
        // A null list becomes an empty list, so the getters and the serializers never see null.
        this.starterKit = starterKit != null ? new ArrayList<>(starterKit) : new ArrayList<>();
        return this;
    }

    public ClassDefinition addStarterKitItem(StarterKitEntry entry) {
        this.starterKit.add(entry);
        return this;
    }

    public ClassDefinition setRestrictions(List<ClassRestrictionRule> restrictions) {
        this.restrictions = restrictions != null ? new ArrayList<>(restrictions) : new ArrayList<>();
        return this;
    }

    public ClassDefinition setSelectionCommands(List<ClassSelectionCommandEntry> selectionCommands) {
        this.selectionCommands = selectionCommands != null ? new ArrayList<>(selectionCommands) : new ArrayList<>();
        return this;
    }

    public ClassDefinition setEpicFightSkills(List<EpicFightSkillEntry> epicFightSkills) {
        this.epicFightSkills = epicFightSkills != null ? new ArrayList<>(epicFightSkills) : new ArrayList<>();
        return this;
    }

    public ClassDefinition setReplaceEpicFightSkills(boolean replaceEpicFightSkills) {
        this.replaceEpicFightSkills = replaceEpicFightSkills;
        return this;
    }

    public ClassDefinition setEpicFightMode(String epicFightMode) {
        // Any value other than "vanilla" or "epicfight", after trimming and lower-casing, is
        // stored as "".
        this.epicFightMode = normalizeEpicFightMode(epicFightMode);
        return this;
    }

    public ClassDefinition setEpicFightStamina(double epicFightStamina) {
        this.epicFightStamina = epicFightStamina;
        return this;
    }

    public ClassDefinition addSelectionCommand(ClassSelectionCommandEntry commandEntry) {
        // Null entries are ignored rather than added, and the same holds in addEpicFightSkill and
        // addRestriction.
        if (commandEntry != null) {
            this.selectionCommands.add(commandEntry);
        }
        return this;
    }

    public ClassDefinition addEpicFightSkill(EpicFightSkillEntry skillEntry) {
        if (skillEntry != null) {
            this.epicFightSkills.add(skillEntry);
        }
        return this;
    }

    public ClassDefinition addRestriction(ClassRestrictionRule restriction) {
        if (restriction != null) {
            this.restrictions.add(restriction);
        }
        return this;
    }

    // Getters
    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    /**
     * The list getters here and below return the internal list itself, so a caller that edits the
     * returned list changes this definition.
     */
    public List<String> getTags() { return tags; }
    /**
     * Joins the tags with ". " and upper-cases the result using the default locale, e.g.
     * ["balanced", "support"] gives "BALANCED. SUPPORT.".
     */
    public String getTagsString() {
        // Format: "BALANCED. SUPPORT." with periods
        String joined = String.join(". ", tags).toUpperCase();
        // The closing period is added only when there is at least one tag, so an empty tag list
        // gives "".
        return joined + (tags.isEmpty() ? "" : ".");
    }
    public String getPassiveDescription() { return passiveDescription; }
    public String getIconItemId() { return iconItemId; }
    public Item getIconItem() {
        // Normalizes the stored id again before parsing, so even an id that never passed through
        // setIconItem is cleaned up.
        ResourceLocation itemLoc = ResourceLocation.m_135820_(normalizeItemId(iconItemId, "minecraft:barrier"));
        if (itemLoc != null) {
            Item item = ForgeRegistries.ITEMS.getValue(itemLoc);
            // A missing registry entry, or one that equals Items.f_41852_, falls through to the
            // fixed Items.f_42127_ result, so the method never returns null.
            if (item != null && item != Items.f_41852_) {
                return item;
            }
        }
        return Items.f_42127_;
    }
    public ResourceLocation getCardTexture() { return cardTexture; }
    public int getAccentColor() { return accentColor; }
    public boolean isCuratorOnly() { return curatorOnly; }
    public List<ClassAttribute> getAttributes() { return attributes; }
    public List<StarterKitEntry> getStarterKit() { return starterKit; }
    public List<ClassSelectionCommandEntry> getSelectionCommands() { return selectionCommands; }
    public List<EpicFightSkillEntry> getEpicFightSkills() { return epicFightSkills; }
    public boolean isReplaceEpicFightSkills() { return replaceEpicFightSkills; }
    public String getEpicFightMode() { return epicFightMode; }
    public double getEpicFightStamina() { return epicFightStamina; }
    public List<ClassRestrictionRule> getRestrictions() { return restrictions; }

    /**
     * Converts to JsonObject
     */
    public JsonObject toJson() {
        // Writes every field, using the same key names that fromJson reads back.
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("displayName", displayName);
        json.addProperty("description", description);

        // Tags array
        JsonArray tagsArray = new JsonArray();
        for (String tag : tags) {
            tagsArray.add(tag);
        }
        json.add("tags", tagsArray);

        json.addProperty("passiveDescription", passiveDescription);
        json.addProperty("iconItem", iconItemId);
        // A null texture is written as the default card path, so the output always holds a
        // parseable location.
        json.addProperty("cardTexture", cardTexture != null ? cardTexture.toString() : "classmod:textures/gui/card_default.png");
        // Masks to the low 24 bits and writes six upper-case hex digits, e.g. 0xFF123456 becomes
        // "#123456"; fromJson reads this through its '#' branch.
        json.addProperty("accentColor", String.format("#%06X", accentColor & 0xFFFFFF));
        json.addProperty("curatorOnly", curatorOnly);

        // Attributes array
        JsonArray attributesArray = new JsonArray();
        for (ClassAttribute attr : attributes) {
            attributesArray.add(attr.toJson());
        }
        json.add("attributes", attributesArray);

        // Starter kit array
        JsonArray kitArray = new JsonArray();
        for (StarterKitEntry e : starterKit) {
            kitArray.add(e.toJson());
        }
        json.add("starterKit", kitArray);

        JsonArray commandArray = new JsonArray();
        for (ClassSelectionCommandEntry command : selectionCommands) {
            commandArray.add(command.toJson());
        }
        json.add("selectionCommands", commandArray);

        // Epic Fight skills array
        JsonArray epicFightSkillArray = new JsonArray();
        for (EpicFightSkillEntry skill : epicFightSkills) {
            epicFightSkillArray.add(skill.toJson());
        }
        json.add("epicFightSkills", epicFightSkillArray);
        json.addProperty("replaceEpicFightSkills", replaceEpicFightSkills);
        json.addProperty("epicFightMode", epicFightMode);
        json.addProperty("epicFightStamina", epicFightStamina);

        // Restrictions array
        JsonArray restrictionsArray = new JsonArray();
        for (ClassRestrictionRule r : restrictions) {
            restrictionsArray.add(r.toJson());
        }
        json.add("restrictions", restrictionsArray);

        return json;
    }

    /**
     * Loads from JsonObject
     */
    public static ClassDefinition fromJson(JsonObject json) {
        // Only "id" is required: without it json.get returns null and getAsString throws. Every
        // other key is optional, and a missing one leaves the constructor default.
        String id = json.get("id").getAsString();
        ClassDefinition def = new ClassDefinition(id);

        if (json.has("displayName")) {
            def.setDisplayName(json.get("displayName").getAsString());
        }
        if (json.has("description")) {
            def.setDescription(json.get("description").getAsString());
        }

        // Tags
        if (json.has("tags")) {
            List<String> tags = new ArrayList<>();
            json.getAsJsonArray("tags").forEach(e -> tags.add(e.getAsString()));
            def.setTags(tags);
        }

        if (json.has("passiveDescription")) {
            def.setPassiveDescription(json.get("passiveDescription").getAsString());
        }
        if (json.has("iconItem")) {
            // Goes through setIconItem, so the loaded id is normalized just like a hand-set one.
            def.setIconItem(json.get("iconItem").getAsString());
        }

        // Card texture
        if (json.has("cardTexture")) {
            ResourceLocation loc = ResourceLocation.m_135820_(json.get("cardTexture").getAsString());
            // An unparseable texture string is skipped and the default card texture stays in
            // place.
            if (loc != null) {
                def.setCardTexture(loc);
            }
        }

        // Accent color (hex string or RGB number)
        if (json.has("accentColor")) {
            String colorStr = json.get("accentColor").getAsString();
            if (colorStr.startsWith("#")) {
                // Hex branch: "#FF8800" parses "FF8800" in base 16 to 16746496.
                def.setAccentColor(Integer.parseInt(colorStr.substring(1), 16));
            } else {
                // Decimal branch: "16777215" gives 0xFFFFFF. A JSON number also reaches here
                // through getAsString; any text that is not a valid integer throws
                // NumberFormatException.
                def.setAccentColor(Integer.parseInt(colorStr));
            }
        }

        if (json.has("curatorOnly")) {
            def.setCuratorOnly(json.get("curatorOnly").getAsBoolean());
        }

        if (json.has("attributes")) {
            List<ClassAttribute> attributes = new ArrayList<>();
            json.getAsJsonArray("attributes").forEach(e ->
                attributes.add(ClassAttribute.fromJson(e.getAsJsonObject()))
            );
            def.setAttributes(attributes);
        }

        // Starter kit
        if (json.has("starterKit")) {
            List<StarterKitEntry> kit = new ArrayList<>();
            json.getAsJsonArray("starterKit").forEach(e ->
                kit.add(StarterKitEntry.fromJson(e.getAsJsonObject()))
            );
            def.setStarterKit(kit);
        }

        if (json.has("selectionCommands")) {
            List<ClassSelectionCommandEntry> commands = new ArrayList<>();
            json.getAsJsonArray("selectionCommands").forEach(e ->
                commands.add(ClassSelectionCommandEntry.fromJson(e.getAsJsonObject()))
            );
            def.setSelectionCommands(commands);
        }

        // Epic Fight skills
        if (json.has("epicFightSkills")) {
            List<EpicFightSkillEntry> skills = new ArrayList<>();
            json.getAsJsonArray("epicFightSkills").forEach(e ->
                skills.add(EpicFightSkillEntry.fromJson(e))
            );
            def.setEpicFightSkills(skills);
        }
        if (json.has("replaceEpicFightSkills")) {
            def.setReplaceEpicFightSkills(json.get("replaceEpicFightSkills").getAsBoolean());
        }
        if (json.has("epicFightMode")) {
            def.setEpicFightMode(json.get("epicFightMode").getAsString());
        }
        if (json.has("epicFightStamina")) {
            def.setEpicFightStamina(json.get("epicFightStamina").getAsDouble());
        }

        // Restrictions
        if (json.has("restrictions")) {
            List<ClassRestrictionRule> restrictions = new ArrayList<>();
            json.getAsJsonArray("restrictions").forEach(e -> {
                ClassRestrictionRule r = ClassRestrictionRule.fromJson(e.getAsJsonObject());
                // Entries for which ClassRestrictionRule.fromJson returns null are dropped, so one
                // bad rule does not stop the rest from loading.
                if (r != null) {
                    restrictions.add(r);
                }
            });
            def.setRestrictions(restrictions);
        }

        return def;
    }

    /**
     * Network serialization
     */
    public void toNetwork(FriendlyByteBuf buf) {
        // The field order below is the wire format; fromNetwork reads in exactly this order, and
        // adding, removing or moving any write here without the matching read there misaligns
        // every later field.
        buf.m_130070_(id);
        buf.m_130070_(displayName);
        // The description is the only string written with an explicit cap, MAX_DESCRIPTION_LENGTH,
        // and it is read back with the same cap.
        buf.m_130072_(description, MAX_DESCRIPTION_LENGTH);

        // Tags
        buf.writeInt(tags.size());
        for (String tag : tags) {
            buf.m_130070_(tag);
        }

        buf.m_130070_(passiveDescription);
        buf.m_130070_(iconItemId);
        buf.m_130085_(cardTexture);
        buf.writeInt(accentColor);
        buf.writeBoolean(curatorOnly);

        // Attributes
        buf.writeInt(attributes.size());
        for (ClassAttribute attr : attributes) {
            // Attributes are written inline as id, amount and operation rather than through a
            // method on ClassAttribute; fromNetwork reads the same three values in the same order
            // to rebuild each one.
            buf.m_130070_(attr.getAttributeId());
            buf.writeDouble(attr.getAmount());
            buf.m_130068_(attr.getOperation());
        }

        // Starter kit
        buf.writeInt(starterKit.size());
        for (StarterKitEntry e : starterKit) {
            e.toNetwork(buf);
        }

        // The last three lists use m_130130_ for their counts, which fromNetwork reads with
        // NetworkDecodeUtil.readBoundedVarInt; each list must use the same count encoding on both
        // sides.
        buf.m_130130_(selectionCommands.size());
        for (ClassSelectionCommandEntry commandEntry : selectionCommands) {
            commandEntry.toNetwork(buf);
        }

        // Epic Fight skills
        buf.m_130130_(epicFightSkills.size());
        for (EpicFightSkillEntry skillEntry : epicFightSkills) {
            skillEntry.toNetwork(buf);
        }
        buf.writeBoolean(replaceEpicFightSkills);
        buf.m_130070_(epicFightMode);
        buf.writeDouble(epicFightStamina);

        // Restrictions
        buf.m_130130_(restrictions.size());
        for (ClassRestrictionRule r : restrictions) {
            r.toNetwork(buf);
        }
    }

    /**
     * Network deserialization
     */
    public static ClassDefinition fromNetwork(FriendlyByteBuf buf) {
        // Mirrors toNetwork field by field; every read consumes bytes in the order they were
        // written.
        String id = buf.m_130277_();
        ClassDefinition def = new ClassDefinition(id);
        def.setDisplayName(buf.m_130277_());
        def.setDescription(buf.m_130136_(MAX_DESCRIPTION_LENGTH));

        // Tags
        int tagCount = NetworkDecodeUtil.requireRange(buf.readInt(), 64, "class tags");
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tagCount; i++) {
            tags.add(buf.m_130277_());
        }
        def.setTags(tags);

        def.setPassiveDescription(buf.m_130277_());
        // The received icon id passes through setIconItem, so it is normalized again on the
        // receiving side.
        def.setIconItem(buf.m_130277_());
        def.setCardTexture(buf.m_130281_());
        def.setAccentColor(buf.readInt());
        def.setCuratorOnly(buf.readBoolean());

        // Attributes
        int attrCount = NetworkDecodeUtil.requireRange(buf.readInt(), 64, "class attributes");
        List<ClassAttribute> attributes = new ArrayList<>();
        for (int i = 0; i < attrCount; i++) {
            String attrId = buf.m_130277_();
            double amount = buf.readDouble();
            AttributeModifier.Operation operation = buf.m_130066_(AttributeModifier.Operation.class);
            attributes.add(new ClassAttribute(attrId, amount, operation));
        }
        def.setAttributes(attributes);

        // Starter kit
        int kitCount = NetworkDecodeUtil.requireRange(buf.readInt(), 128, "starter kit entries");
        List<StarterKitEntry> kit = new ArrayList<>();
        for (int i = 0; i < kitCount; i++) {
            kit.add(StarterKitEntry.fromNetwork(buf));
        }
        def.setStarterKit(kit);

        int commandCount = NetworkDecodeUtil.readBoundedVarInt(buf, 128, "selection commands");
        List<ClassSelectionCommandEntry> commands = new ArrayList<>();
        for (int i = 0; i < commandCount; i++) {
            commands.add(ClassSelectionCommandEntry.fromNetwork(buf));
        }
        def.setSelectionCommands(commands);

        // Epic Fight skills
        int epicFightSkillCount = NetworkDecodeUtil.readBoundedVarInt(buf, 128, "Epic Fight skills");
        List<EpicFightSkillEntry> epicFightSkills = new ArrayList<>();
        for (int i = 0; i < epicFightSkillCount; i++) {
            epicFightSkills.add(EpicFightSkillEntry.fromNetwork(buf));
        }
        def.setEpicFightSkills(epicFightSkills);
        def.setReplaceEpicFightSkills(buf.readBoolean());
        // The received mode is normalized again, so any unknown value arriving here is stored as
        // "".
        def.setEpicFightMode(buf.m_130277_());
        def.setEpicFightStamina(buf.readDouble());

        // Restrictions
        int restrictionCount = NetworkDecodeUtil.readBoundedVarInt(buf, 128, "class restrictions");
        List<ClassRestrictionRule> restrictions = new ArrayList<>();
        for (int i = 0; i < restrictionCount; i++) {
            restrictions.add(ClassRestrictionRule.fromNetwork(buf));
        }
        def.setRestrictions(restrictions);

        return def;
    }

    /**
     * Turns a raw item id into a canonical "namespace:path" string, e.g. " #Diamond_Sword " is
     * trimmed and lower-cased to "#diamond_sword", loses its '#' to give "diamond_sword", and
     * gains the default namespace to give "minecraft:diamond_sword".
     */
    private static String normalizeItemId(String raw, String fallback) {
        if (raw == null) {
            return fallback;
        }

        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            // Only one leading '#' is removed; the rest of the text is kept as it is.
            cleaned = cleaned.substring(1);
        }

        // Checked after the '#' is stripped, so input such as "#" or "  " also returns the
        // fallback.
        if (cleaned.isBlank()) {
            return fallback;
        }

        if (!cleaned.contains(":")) {
            // Ids without a colon get the "minecraft" namespace; ids that already have one keep
            // their own.
            cleaned = "minecraft:" + cleaned;
        }

        ResourceLocation loc = ResourceLocation.m_135820_(cleaned);
        // When parsing yields null, the fallback is returned instead, so the result is always
        // either a parsed location string or the fallback.
        return loc != null ? loc.toString() : fallback;
    }

    private static String normalizeEpicFightMode(String raw) {
        if (raw == null) {
            return "";
        }

        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        // Matching is done on the trimmed, lower-cased text, e.g. " EpicFight " gives "epicfight",
        // while "custom" gives "".
        return switch (cleaned) {
            case "vanilla", "epicfight" -> cleaned;
            default -> "";
        };
    }
}
