package g.main;

import android.content.SharedPreferences;

/** Stand-in: the settings library's values, in SharedPreferences. */
public class SettingsStorage {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public SettingsStorage(SharedPreferences prefs) {
        this.prefs = prefs;
        editor = prefs.edit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
