/*
 * ResultCallback that holds a CallbackSource in a final field set by its constructor.
 */
package app.wrap;

import app.callback.ResultCallback;

public final class ListenerAdapter implements ResultCallback {
    public final CallbackSource source;

    public ListenerAdapter(CallbackSource callbackSource) {
        this.source = callbackSource;
    }
}
