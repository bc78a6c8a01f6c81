// Stand-in for a crash-reporting kit: a part that is started with the application context.
package io.fabric.sdk.android;

import android.content.Context;

public class Kit {
    /** The application context, set when the kit is started. */
    public Context context;
}
