/*
 * Wraps an Android Context by handing it unchanged to the ContextBase constructor.
 */
package app.net;

import android.content.Context;

class ContextHelper extends ContextBase {
    public ContextHelper(Context context) {
        super(context);
    }
}
