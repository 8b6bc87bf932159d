package com.prilaren.textedit.manager;

import com.prilaren.textedit.manager.bean.HTPreset;

import java.util.ArrayList;
import java.util.List;

/**
 * Style presets. The app ships none and users save none, so both lists are empty.
 */
public class TextPresetManager {

    private static final TextPresetManager instance = new TextPresetManager();

    private final List<HTPreset> systemPresets = new ArrayList<>();
    private final List<HTPreset> userPresets = new ArrayList<>();

    public static TextPresetManager getInstance() {
        return instance;
    }

    public List<HTPreset> getSystemPresets() {
        return systemPresets;
    }

    public List<HTPreset> getUserPresets() {
        return userPresets;
    }
}
