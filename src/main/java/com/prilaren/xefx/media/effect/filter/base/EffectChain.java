package com.prilaren.xefx.media.effect.filter.base;

/**
 * A group whose links are set by its members; addFilters names the members that take the group
 * input.
 */
public class EffectChain<T extends Renderable> extends OneInputFilterGroup<T> {

    public void addFilters(T[] inputs) {
        setFilterOrder(inputs);
    }
}
