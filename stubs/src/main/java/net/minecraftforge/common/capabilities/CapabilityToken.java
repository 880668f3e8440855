/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Names a capability's type through an anonymous subclass, e.g.
 * {@code new CapabilityToken<PlayerClassData>() {}}; the type argument is read back from the
 * subclass's generic superclass.
 */
public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    /** The type name of T. */
    public String getType() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType parameterized)) {
            throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass with a type argument");
        }
        Type argument = parameterized.getActualTypeArguments()[0];
        if (argument instanceof ParameterizedType generic) {
            argument = generic.getRawType();
        }
        return argument instanceof Class<?> type ? type.getName() : argument.getTypeName();
    }
}
