/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One attribute on one entity: a base value and modifiers by id. The value is
 * base + all ADDITION amounts, then + (that sum x each MULTIPLY_BASE amount), then
 * x (1 + each MULTIPLY_TOTAL amount), kept in the attribute's range.
 */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Runnable onChange;

    /** Host-internal: {@code onChange} (may be null) runs after every change. */
    public AttributeInstance(Attribute attribute, double baseValue, Runnable onChange) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.onChange = onChange;
    }

    /** The modifier with the id, or null. */
    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    /** Removes the modifier with the id, if any. */
    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) {
            changed();
        }
    }

    /** Adds a modifier that stays (also when the entity is saved); a modifier with the same id must not be present. */
    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getId(), modifier);
        changed();
    }

    /** Removes the modifier (by its id). */
    public void m_22130_(AttributeModifier modifier) {
        m_22120_(modifier.getId());
    }

    /** All modifiers. */
    public Set<AttributeModifier> m_22122_() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(modifiers.values()));
    }

    /** Host-internal: the attribute. */
    public Attribute getAttribute() {
        return attribute;
    }

    /** Host-internal: the value with all modifiers applied. */
    public double getValue() {
        double sum = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) {
                sum += m.getAmount();
            }
        }
        double result = sum;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += sum * m.getAmount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0 + m.getAmount();
            }
        }
        return attribute.sanitize(result);
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
