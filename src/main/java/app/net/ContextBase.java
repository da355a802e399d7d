package app.net;

import android.content.Context;

/**
 * Holds the context that its subclasses work with.
 */
abstract class ContextBase {
    /**
     * Set once here; subclasses cannot replace it.
     */
    protected final Context context;

    ContextBase(Context context) {
        this.context = context;
    }
}
