/*
 * Holds named float parameters in two sets: the presets as first added and a working copy that
 * setParam changes, so reset can rebuild the working values from the presets.
 */
package com.ralretix.popphoto.effect;

import java.util.HashSet;
import java.util.Set;

public class EffectParams {

    private Set<EffectParam> presetParams = new HashSet<>();
    private Set<EffectParam> params = new HashSet<>();

    public void addParam(String key, Float value) {
        // Ids start at 1 and follow insertion count: adding a then b gives ids 1 and 2.
        int id = presetParams.size() + 1;
        presetParams.add(new EffectParam(id, key, value));
        params.add(new EffectParam(id, key, value));
    }

    public void setParam(String key, Float value) {
        for (EffectParam param : params) {
            if (param.getKey().equals(key)) {
                param.setValue(value);
                break;
            }
        }
    }

    public float getParam(String key) {
        for (EffectParam param : params) {
            if (param.getKey().equals(key)) {
                return param.getValue();
            }
        }
        // -1 is returned when no working parameter has this key.
        return -1f;
    }

    public Set<EffectParam> getParams() {
        return params;
    }

    public float[] getPresets() {
        // Index 0 is never written and stays 0 because ids start at 1; with two presets the array
        // has length 3.
        float[] presets = new float[presetParams.size() + 1];
        for (EffectParam param : presetParams) {
            presets[param.getId()] = param.getValue();
        }
        return presets;
    }

    public void reset() {
        params.clear();
        for (EffectParam param : presetParams) {
            params.add(new EffectParam(param.getId(), param.getKey(), param.getValue()));
        }
    }
}
