/*
 * Stand-in for GeckoView's GeckoResult (org.mozilla.geckoview), with no engine: every result is
 * complete when it is made, and accept calls back at once on the caller's thread.
 */
package org.mozilla.geckoview;

import java.util.function.Consumer;

public class GeckoResult<T> {
    private final T value;
    private final Throwable exception;

    private GeckoResult(T value, Throwable exception) {
        this.value = value;
        this.exception = exception;
    }

    public static <U> GeckoResult<U> fromValue(U value) {
        return new GeckoResult<>(value, null);
    }

    public static <U> GeckoResult<U> fromException(Throwable exception) {
        return new GeckoResult<>(null, exception);
    }

    public GeckoResult<Void> accept(Consumer<T> onValue, Consumer<Throwable> onException) {
        if (exception == null) {
            if (onValue != null) onValue.accept(value);
        } else if (onException != null) {
            onException.accept(exception);
        }
        return fromValue(null);
    }

    /** The value, or null when the result failed. */
    T value() {
        return value;
    }
}
