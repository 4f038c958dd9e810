package g.main;

import android.content.Context;

/** Stand-in: the settings library's exposure record; it records nothing. */
public class ExposedManager {

    public static ExposedManager get(Context context) {
        return new ExposedManager();
    }
}
