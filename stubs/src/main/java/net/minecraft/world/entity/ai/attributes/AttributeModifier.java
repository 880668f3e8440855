/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/**
 * A change to an attribute's value, identified by UUID: an amount applied by an operation.
 */
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** The modifier's name. */
    public String m_22214_() {
        return name;
    }

    /** Host-internal: the modifier's id. */
    public UUID getId() {
        return id;
    }

    /** Host-internal: the amount. */
    public double getAmount() {
        return amount;
    }

    /** Host-internal: the operation. */
    public Operation getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return "AttributeModifier{" + name + ", " + amount + ", " + operation + ", " + id + "}";
    }

    /**
     * How the amount is applied: ADDITION adds it to the base; MULTIPLY_BASE adds base times the
     * amount; MULTIPLY_TOTAL multiplies the running total by (1 + amount).
     */
    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL
    }
}
