/*
 * Describes one attribute modifier a class grants: an attribute id string, an amount and an
 * AttributeModifier.Operation, with the operation stored in JSON by enum name. Static helpers
 * convert between the stored amount and the figure an editor or tooltip shows. The two multiply
 * operations are treated as percentages there.
 */
package com.example.classmod.data;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Модификатор атрибута, связанный с классом
 */
public class ClassAttribute {
    private final String attributeId;
    private final double amount;
    private final AttributeModifier.Operation operation;
    
    public ClassAttribute(String attributeId, double amount, AttributeModifier.Operation operation) {
        this.attributeId = attributeId;
        this.amount = amount;
        this.operation = operation;
    }
    
    public String getAttributeId() {
        return attributeId;
    }
    
    public double getAmount() {
        return amount;
    }
    
    public AttributeModifier.Operation getOperation() {
        return operation;
    }
    
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("attribute", attributeId);
        json.addProperty("amount", amount);
        json.addProperty("operation", operation.name());
        return json;
    }
    
    /**
     * A missing attribute or amount ends in an exception. operation defaults to ADDITION, and an
     * unknown name makes valueOf throw.
     */
    public static ClassAttribute fromJson(JsonObject json) {
        String attributeId = json.get("attribute").getAsString();
        double amount = json.get("amount").getAsDouble();
        AttributeModifier.Operation operation = AttributeModifier.Operation.valueOf(
            json.has("operation") ? json.get("operation").getAsString() : "ADDITION"
        );
        return new ClassAttribute(attributeId, amount, operation);
    }

    /**
     * All fields are final, so a changed amount needs a new instance; the id and operation are
     * kept.
     */
    public ClassAttribute withAmount(double newAmount) {
        return new ClassAttribute(attributeId, newAmount, operation);
    }

    public static boolean isPercentOperation(AttributeModifier.Operation operation) {
        return operation == AttributeModifier.Operation.MULTIPLY_BASE
            || operation == AttributeModifier.Operation.MULTIPLY_TOTAL;
    }

    /**
     * Percent operations store a fraction, so 0.15 becomes 15 for editing, and fromEditorAmount
     * turns 15 back into 0.15. Other operations pass through unchanged.
     */
    public static double toEditorAmount(double rawAmount, AttributeModifier.Operation operation) {
        return isPercentOperation(operation) ? rawAmount * 100.0 : rawAmount;
    }

    public static double fromEditorAmount(double editorAmount, AttributeModifier.Operation operation) {
        return isPercentOperation(operation) ? editorAmount / 100.0 : editorAmount;
    }

    public static String formatEditorAmount(double rawAmount, AttributeModifier.Operation operation) {
        return trim(toEditorAmount(rawAmount, operation));
    }

    /**
     * Adds a sign, plus a % suffix for percent operations: 0.15 with MULTIPLY_BASE gives +15%, and
     * -2 with ADDITION gives -2.
     */
    public static String formatDisplayAmount(double rawAmount, AttributeModifier.Operation operation) {
        if (isPercentOperation(operation)) {
            return signed(trim(rawAmount * 100.0)) + "%";
        }
        return signed(trim(rawAmount));
    }

    private static String signed(String value) {
        return value.startsWith("-") ? value : "+" + value;
    }

    /**
     * Near-zero values print as 0, whole numbers print without decimals, and others keep at most
     * two decimals with trailing zeros and the dot stripped. For example, 0.15 * 100 is
     * 15.000000000000002, which formats as 15.00, then 15., then 15.
     */
    private static String trim(double value) {
        if (Math.abs(value) < 1.0E-7) {
            return "0";
        }
        if (value == Math.rint(value)) {
            return Long.toString((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
