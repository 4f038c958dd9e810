package g.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

import java.util.Objects;

/** Stand-in: the settings library's versions and tokens, in SharedPreferences. */
public class SettingsPrefs {

    private final Context context;
    private final SharedPreferences prefs;

    private SettingsPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
    }

    public static SettingsPrefs get(Context context) {
        return new SettingsPrefs(context);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean needsUpdate(String key, String cacheKey) {
        SettingsData cached = SettingsDataCache.get(context).fetch(cacheKey);
        return cached != null && !Objects.equals(cached.getToken(), prefs.getString("token_" + key, null));
    }

    public void saveToken(String key, String token) {
        prefs.edit().putString("token_" + key, token).apply();
    }
}
