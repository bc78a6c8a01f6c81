// Stand-in for a crash-reporting kit: a part that is started with the application context.
package c.a.a.a;

import android.content.Context;

public class l {
    /** The application context, set when the kit is started. */
    public Context d;
}
