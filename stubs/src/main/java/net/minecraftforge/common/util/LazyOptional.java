/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * An optional value made on first use by a supplier and kept from then on. An empty one has no
 * value.
 */
public final class LazyOptional<T> {
    private static final LazyOptional<Object> EMPTY = new LazyOptional<>(null);

    private final Supplier<? extends T> supplier;
    private T value;
    private boolean resolved;
    private boolean valid = true;

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    /** An optional whose value the supplier makes when first needed. */
    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    /** The optional with no value. */
    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** The same optional seen as another value type. */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /** True if a value can be had. */
    public boolean isPresent() {
        return supplier != null && valid;
    }

    /** Runs the consumer with the value, if present. */
    public void ifPresent(Consumer<? super T> consumer) {
        T present = get();
        if (present != null) {
            consumer.accept(present);
        }
    }

    /** The value, or other if there is none. */
    public T orElse(T other) {
        T present = get();
        return present != null ? present : other;
    }

    /** The value as a plain Optional. */
    public Optional<T> resolve() {
        return Optional.ofNullable(get());
    }

    /** An optional of the mapped value, made when first needed. */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        return isPresent() ? LazyOptional.of(() -> mapper.apply(get())) : empty();
    }

    private T get() {
        if (!isPresent()) {
            return null;
        }
        if (!resolved) {
            value = supplier.get();
            resolved = true;
        }
        return value;
    }
}
