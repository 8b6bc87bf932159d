package com.ralretix.popphoto.effect;

/**
 * One named float parameter of an effect; the id is its slot in EffectParams' preset array.
 */
public class EffectParam {

    private int id;
    private String key;
    private Float value;

    public EffectParam(int id, String key, Float value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }
}
