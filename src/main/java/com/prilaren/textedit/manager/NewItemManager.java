/*
 * Keeps one read flag per animation group in the settings store, keyed by group id and shared by
 * every caller of the single instance.
 */
package com.prilaren.textedit.manager;

import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.texteditassist.common.storage.SettingsStore;

/**
 * Remembers which animation groups the user has looked at, so their "new" mark goes away.
 */
public class NewItemManager {

    private static final NewItemManager instance = new NewItemManager();

    public static NewItemManager getInstance() {
        return instance;
    }

    /**
     * The key is the prefix plus the id; id 7 gives text_anim_group_read_7, so groups with equal
     * ids share one flag.
     */
    private static String key(HTTextAnimGroup group) {
        return "text_anim_group_read_" + group.id;
    }

    /**
     * Stays false until markGroupViewed has run for a group with this id.
     */
    public boolean isGroupRead(HTTextAnimGroup group) {
        return SettingsStore.getInstance().getPrefs().getBoolean(key(group), false);
    }

    public void markGroupViewed(HTTextAnimGroup group) {
        SettingsStore.getInstance().getPrefs().putBoolean(key(group), true);
    }
}
