package g.main;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in: the settings library's context, the running application. */
public class ContextProvider {

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
