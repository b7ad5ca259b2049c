package app.callback;

/**
 * Callback type that app.wrap.ListenerAdapter adapts a CallbackSource to; it declares no methods.
 */
public interface ResultCallback {
}
