/*
 * Turns an attribute id into a readable display name for the client. It tries the game's
 * translation first, then a fixed table of Russian names, then a word-by-word rendering of the id
 * path. The string overload looks the attribute up in the Forge registry and passes it to the main
 * overload, which checks the client language once per call and tries translate, FALLBACK_NAMES and
 * humanizePath in that order. displayNameWithSource adds the owning mod's display name from
 * sourceName. The only state is two immutable maps built when the class loads, so no call changes
 * what a later call returns.
 */
package com.example.classmod.client;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class AttributeNameHelper {
    /**
     * Keys are full id paths, the vanilla "generic." forms as well as bare paths, matched exactly
     * against the path of the id. Map.ofEntries rejects duplicate keys when the class is
     * initialised, so adding a key that is already present makes class loading fail. Aliases such
     * as crit_chance and critical_chance must therefore stay separate keys that share one value.
     */
    private static final Map<String, String> FALLBACK_NAMES = Map.ofEntries(
            Map.entry("generic.max_health", "Максимальное здоровье"),
            Map.entry("generic.follow_range", "Дальность обнаружения"),
            Map.entry("generic.knockback_resistance", "Сопротивление отбрасыванию"),
            Map.entry("generic.movement_speed", "Скорость передвижения"),
            Map.entry("generic.flying_speed", "Скорость полёта"),
            Map.entry("generic.attack_damage", "Урон атаки"),
            Map.entry("generic.attack_knockback", "Отбрасывание атакой"),
            Map.entry("generic.attack_speed", "Скорость атаки"),
            Map.entry("generic.armor", "Броня"),
            Map.entry("generic.armor_toughness", "Твёрдость брони"),
            Map.entry("generic.luck", "Удача"),
            Map.entry("horse.jump_strength", "Сила прыжка лошади"),
            Map.entry("zombie.spawn_reinforcements", "Шанс подкрепления зомби"),
            Map.entry("dodge_chance", "Шанс уклонения"),
            Map.entry("experience_gained", "Получаемый опыт"),
            Map.entry("explosion_damage", "Урон от взрывов"),
            Map.entry("feet_resistance", "Защита ступней"),
            Map.entry("fire_damage", "Урон от огня"),
            Map.entry("head_resistance", "Защита головы"),
            Map.entry("healing_received", "Получаемое лечение"),
            Map.entry("left_arm_resistance", "Защита левой руки"),
            Map.entry("right_arm_resistance", "Защита правой руки"),
            Map.entry("legs_resistance", "Защита ног"),
            Map.entry("magic_damage", "Магический урон"),
            Map.entry("max_stamina", "Максимальная выносливость"),
            Map.entry("mining_speed", "Скорость добычи"),
            Map.entry("natural_regeneration", "Естественное восстановление"),
            Map.entry("critical_chance", "Шанс критического удара"),
            Map.entry("crit_chance", "Шанс критического удара"),
            Map.entry("critical_damage", "Критический урон"),
            Map.entry("crit_damage", "Критический урон"),
            Map.entry("cooldown_reduction", "Сокращение перезарядки"),
            Map.entry("spell_power", "Сила заклинаний"),
            Map.entry("spell_resistance", "Сопротивление магии"),
            Map.entry("max_mana", "Максимальная мана"),
            Map.entry("mana_regeneration", "Восстановление маны"),
            Map.entry("life_steal", "Кража здоровья"),
            Map.entry("armor_pierce", "Пробивание брони"),
            Map.entry("projectile_damage", "Урон снарядов"),
            Map.entry("melee_damage", "Урон ближнего боя"),
            Map.entry("ranged_damage", "Урон дальнего боя"),
            Map.entry("attack_range", "Дальность атаки"),
            Map.entry("block_reach", "Дальность взаимодействия с блоками"),
            Map.entry("entity_reach", "Дальность взаимодействия с существами"),
            Map.entry("swim_speed", "Скорость плавания"),
            Map.entry("jump_height", "Высота прыжка"),
            Map.entry("fall_damage", "Урон от падения"),
            Map.entry("cold_resistance", "Сопротивление холоду"),
            Map.entry("heat_resistance", "Сопротивление жаре"),
            Map.entry("stun_resistance", "Сопротивление оглушению")
    );
    /**
     * Each key is one lowercase fragment produced by splitting a path in humanizePath, and it must
     * match exactly and case-sensitively. Fragments with no entry pass through untranslated.
     * Values may repeat, as regen and recovery do, but keys may not, for the same Map.ofEntries
     * reason as the table above.
     */
    private static final Map<String, String> WORDS = Map.ofEntries(
            Map.entry("max", "максимальный"), Map.entry("min", "минимальный"), Map.entry("base", "базовый"),
            Map.entry("bonus", "бонус"), Map.entry("chance", "шанс"), Map.entry("damage", "урон"),
            Map.entry("resistance", "сопротивление"), Map.entry("speed", "скорость"), Map.entry("gained", "получаемый"),
            Map.entry("healing", "лечение"), Map.entry("received", "получаемое"), Map.entry("natural", "естественное"),
            Map.entry("regeneration", "восстановление"), Map.entry("regen", "восстановление"), Map.entry("recovery", "восстановление"),
            Map.entry("dodge", "уклонение"), Map.entry("experience", "опыт"), Map.entry("explosion", "взрыв"),
            Map.entry("feet", "ступни"), Map.entry("foot", "ступня"), Map.entry("head", "голова"),
            Map.entry("arm", "рука"), Map.entry("left", "левая"), Map.entry("right", "правая"),
            Map.entry("legs", "ноги"), Map.entry("leg", "нога"), Map.entry("magic", "магия"),
            Map.entry("stamina", "выносливость"), Map.entry("mining", "добыча"), Map.entry("fire", "огонь"),
            Map.entry("cold", "холод"), Map.entry("heat", "жара"), Map.entry("attack", "атака"),
            Map.entry("health", "здоровье"), Map.entry("movement", "передвижение"), Map.entry("knockback", "отбрасывание"),
            Map.entry("armor", "броня"), Map.entry("toughness", "твёрдость"), Map.entry("luck", "удача"),
            Map.entry("range", "дальность"), Map.entry("follow", "обнаружение"), Map.entry("flying", "полёт"),
            Map.entry("critical", "критический"), Map.entry("crit", "критический"), Map.entry("cooldown", "перезарядка"),
            Map.entry("reduction", "снижение"), Map.entry("mana", "мана"), Map.entry("spell", "заклинание"),
            Map.entry("power", "сила"), Map.entry("life", "жизнь"), Map.entry("steal", "кража"),
            Map.entry("projectile", "снаряд"), Map.entry("melee", "ближний бой"), Map.entry("ranged", "дальний бой"),
            Map.entry("swim", "плавание"), Map.entry("jump", "прыжок"), Map.entry("height", "высота"),
            Map.entry("gravity", "гравитация"), Map.entry("fall", "падение"), Map.entry("thirst", "жажда"),
            Map.entry("temperature", "температура"), Map.entry("weight", "вес"), Map.entry("block", "блок"),
            Map.entry("entity", "существо"), Map.entry("reach", "досягаемость"), Map.entry("step", "шаг"),
            Map.entry("oxygen", "кислород"), Map.entry("draw", "натяжение"), Map.entry("arrow", "стрела"),
            Map.entry("stun", "оглушение"), Map.entry("effect", "эффект"), Map.entry("duration", "длительность"),
            Map.entry("strength", "сила"), Map.entry("defense", "защита"), Map.entry("defence", "защита"),
            Map.entry("absorption", "поглощение"), Map.entry("penetration", "пробивание"), Map.entry("pierce", "пробивание"),
            Map.entry("reload", "перезарядка"), Map.entry("accuracy", "точность"), Map.entry("recoil", "отдача"),
            Map.entry("soul", "душа"), Map.entry("energy", "энергия"), Map.entry("capacity", "вместимость")
    );

    private AttributeNameHelper() {
    }

    /**
     * A null argument becomes an empty string before the id is built. Both the id and the registry
     * result may be null here. In that case the main overload skips translation and falls back to
     * the table or to the humanized path.
     */
    public static String displayName(String attributeId) {
        ResourceLocation id = ResourceLocation.m_135820_(attributeId == null ? "" : attributeId);
        Attribute attribute = id == null ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
        return displayName(attribute, id);
    }

    /**
     * Non-Russian clients never read FALLBACK_NAMES; they get either the translation or the
     * humanized path.
     */
    public static String displayName(Attribute attribute, ResourceLocation id) {
        String path = id == null ? "" : id.m_135815_();
        boolean russianClient = isRussianClient();
        String translated = translate(attribute);
        if (translated != null) {
            // A Russian client whose translation has no Cyrillic letters, for example one left in
            // English by a mod, prefers the table entry. If there is no entry, the untranslated
            // text is still returned.
            if (russianClient && !containsCyrillic(translated)) {
                String known = FALLBACK_NAMES.get(path);
                if (known != null) {
                    return known;
                }
            }
            return translated;
        }
        if (russianClient) {
            String known = FALLBACK_NAMES.get(path);
            if (known != null) {
                return known;
            }
        }
        return humanizePath(path, russianClient);
    }

    /**
     * When source is blank the name stands alone; otherwise the result looks like "Броня
     * (Minecraft)".
     */
    public static String displayNameWithSource(Attribute attribute, ResourceLocation id) {
        String name = displayName(attribute, id);
        String source = sourceName(id);
        return source.isBlank() ? name : name + " (" + source + ")";
    }

    private static String translate(Attribute attribute) {
        if (attribute == null) {
            return null;
        }
        String key = attribute.m_22087_();
        if (key == null || key.isBlank()) {
            return null;
        }
        String translated = Component.m_237115_(key).getString();
        // A result equal to the key itself, or a blank result, counts as having no translation.
        // This is what lets displayName move on to its fallbacks instead of showing a raw key.
        return translated.equals(key) || translated.isBlank() ? null : translated;
    }

    private static String humanizePath(String path, boolean russianClient) {
        // Every occurrence of "generic." is removed, not only a leading one. The rest is split on
        // runs of '.', '_' or '/'. For example, "generic.attack_damage" becomes ["attack",
        // "damage"], which gives "атака урон" on a Russian client and "attack damage" otherwise.
        String readable = Arrays.stream(path.replace("generic.", "").split("[._/]+"))
                .filter(word -> !word.isBlank())
                .map(word -> russianClient ? WORDS.getOrDefault(word, word) : word)
                .collect(Collectors.joining(" "))
                .trim();
        // An empty path splits into a single empty word, which the blank filter drops, so this
        // branch handles both an empty id and one made only of separators.
        if (readable.isEmpty()) {
            return russianClient ? "Неизвестный атрибут" : "Unknown attribute";
        }
        // Only the first character is uppercased, so the example above ends as "Атака урон" or
        // "Attack damage".
        return Character.toUpperCase(readable.charAt(0)) + readable.substring(1);
    }

    private static boolean isRussianClient() {
        Minecraft mc = Minecraft.m_91087_();
        // When either lookup returns null, the method answers true, so Russian is the default
        // whenever the language cannot be read.
        if (mc == null || mc.m_91102_() == null) {
            return true;
        }
        String code = mc.m_91102_().m_264236_();
        // The prefix test ignores case: "ru_ru" gives true and "en_us" gives false, while a null
        // code also counts as Russian.
        return code == null || code.toLowerCase(Locale.ROOT).startsWith("ru");
    }

    private static boolean containsCyrillic(String text) {
        // The range U+0400 to U+04FF is the basic Cyrillic block, so one such letter anywhere is
        // enough. Null text counts as having none.
        return text != null && text.codePoints().anyMatch(c -> c >= '\u0400' && c <= '\u04ff');
    }

    public static String sourceName(ResourceLocation id) {
        // A null id is labelled "Minecraft" as well, so this method never returns null for a null
        // id.
        if (id == null || "minecraft".equals(id.m_135827_())) {
            return "Minecraft";
        }
        // The id's namespace is looked up as a mod id. If a loaded mod matches, its display name
        // is used; otherwise the raw namespace string is shown.
        return ModList.get().getModContainerById(id.m_135827_())
                .map(container -> container.getModInfo().getDisplayName())
                .orElse(id.m_135827_());
    }
}
