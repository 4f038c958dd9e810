/*
 * Declares the settings contract for group Gsdk_asr, with one string item, the ASR cluster under
 * key gsdk_asr_cluster, which ASRSettings$$Impl implements.
 */
package com.bytedance.ttgame.module.asr;

import com.bytedance.news.common.settings.api.annotation.ISettings;

import g.main.SettingsGroup;
import g.main.SettingsItem;

@SettingsGroup(group = "Gsdk_asr", key = ASRSettings.KEY)
public interface ASRSettings extends ISettings {

    String KEY = "gsdk_asr_cluster";
    String DESC = "AI-Lab语音转文字集群配置";
    String OWNER = "settings.owner";

    @SettingsItem(key = KEY, desc = DESC, owner = OWNER)
    String getASRCluster();
}
