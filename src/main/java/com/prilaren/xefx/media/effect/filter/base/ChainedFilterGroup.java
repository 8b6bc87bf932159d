package com.prilaren.xefx.media.effect.filter.base;

public class ChainedFilterGroup<T extends Renderable> extends OneInputFilterGroup<T> {

    /**
     * The chain is rebuilt on every add, so links and output always follow insertion order.
     */
    @Override
    public void addFilter(T filter) {
        super.addFilter(filter);
        configureChain();
    }

    // Only the first filter takes the group input; each filter feeds the next and the last one is the output.
    private void configureChain() {
        setFilterOrder(0);
        int n = filterCount();
        int last = n - 1;
        setOutputIndex(last);
        for (int i = 0; i < n; i++) {
            T filter = filters.get(i);
            filter.reset();
            if (i < last) {
                T next = filters.get(i + 1);
                filter.setNext(next, 0);
            }
        }
    }

    /**
     * setTime stores the value and pushes it to the iTime uniform, which the fragment shader
     * reads.
     */
    public static class TimedFilter extends SingleInputFilter implements Drawable {
        protected float time;

        public TimedFilter(String fsh) {
            super(fsh);
        }

        public void setTime(float time) {
            this.time = time;
            setUniformFloat("iTime", time);
        }
    }
}
