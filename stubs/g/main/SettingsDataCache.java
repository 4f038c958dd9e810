package g.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in: the settings library's last data per key, in SharedPreferences. */
public class SettingsDataCache {

    private final SharedPreferences prefs;

    private SettingsDataCache(Context context) {
        prefs = context.getSharedPreferences("settings_data_cache", Context.MODE_PRIVATE);
    }

    public static SettingsDataCache get(Context context) {
        return new SettingsDataCache(context);
    }

    public SettingsData fetch(String key) {
        String settings = prefs.getString(key, null);
        if (settings == null) {
            return null;
        }
        try {
            return new SettingsData(new JSONObject(settings), prefs.getString(key + ".token", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public void save(String key, SettingsData data) {
        prefs.edit().putString(key, String.valueOf(data.getAppSettings()))
                .putString(key + ".token", data.getToken()).apply();
    }
}
