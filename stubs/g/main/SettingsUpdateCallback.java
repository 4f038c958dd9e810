package g.main;

import com.bytedance.news.common.settings.api.SettingsData;

/** Stand-in: the settings library's update listener. */
public interface SettingsUpdateCallback {

    void onSettingsUpdate(SettingsData settingsData);
}
