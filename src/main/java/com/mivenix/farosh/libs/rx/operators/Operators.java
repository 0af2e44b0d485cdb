package com.mivenix.farosh.libs.rx.operators;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Container for all of the @{code ObservableOperators}.
 */
public final class Operators {
    private Operators() {
    }

    @NonNull
    public static <T> ApiErrorOperator<T> apiError(@NonNull final Gson gson) {
        return new ApiErrorOperator<>(gson);
    }
}
