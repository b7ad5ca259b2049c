package app.util;

/**
 * Callback types of the lifted bottom-sheet pieces (app.sheet); no public Material class stands
 * for them.
 */
public final class SheetCallbacks {
    private SheetCallbacks() {
    }

    /** Marks a listener that settles a sheet; it declares no methods of its own. */
    public interface SettleListener {
    }
}
