// Stand-in for CallbackHolder of the Amazon maps engine (not served): holds the public object an adapter wraps.
package com.amazon.geo.mapsv2.pvt;

public class CallbackHolder<T> {
    private final T callback;

    public CallbackHolder(T callback) {
        this.callback = callback;
    }

    public T get() {
        return callback;
    }

    public T getCallback() {
        return callback;
    }
}
