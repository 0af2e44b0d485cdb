/*
 * Wraps a value that may be null so it can travel through Rx streams, which reject null items.
 * There is one shared empty instance, and of() maps null to it, so emptiness is simply a null
 * value. Equality and hash follow the wrapped value.
 */
package com.mivenix.farosh.libs.rx;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A value that may be absent, usable as an Rx item where null is not allowed. Also used bare as a
 * "something happened" signal.
 */
public final class Optional<T> {
    /**
     * One instance serves every T because it holds no value; empty() only casts it.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final @Nullable T value;

    private Optional(final @Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static @NonNull <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    /**
     * A null value gives the empty Optional instead of throwing.
     */
    public static @NonNull <T> Optional<T> of(final @Nullable T value) {
        // For example, of(null) returns the very same object as empty(), while of("x") returns a
        // new present instance.
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return this.value != null;
    }

    /**
     * Returns null when empty.
     */
    public @Nullable T get() {
        return this.value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Optional)) return false;
        final Object other = ((Optional<?>) o).value;
        // Two empty instances are equal, an empty one never equals a present one, and present
        // values compare with their own equals.
        return this.value == null ? other == null : this.value.equals(other);
    }

    @Override
    public int hashCode() {
        // Returning 0 for empty keeps hashCode consistent with equals.
        return this.value == null ? 0 : this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value == null ? "Optional.empty" : "Optional[" + this.value + "]";
    }
}
