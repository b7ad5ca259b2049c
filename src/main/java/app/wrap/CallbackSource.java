package app.wrap;

/**
 * What a ListenerAdapter holds and adapts to app.callback.ResultCallback; it declares no methods.
 */
public interface CallbackSource {
}
