package com.prilaren.xefx.media.effect.filter.base;

public class ConditionalTwoInputFilter extends TwoInputFilter implements ReadyState2Marker {

    // The second input is only waited for while this is set.
    private boolean secondRequired = true;

    public ConditionalTwoInputFilter(String fsh) {
        super(fsh);
    }

    /**
     * Replaces the both-inputs rule; with secondRequired cleared, the first input alone is enough.
     */
    @Override
    public boolean isReady() {
        return super.isFirstReady() && (!secondRequired || super.isSecondReady());
    }
}
