/*
 * Contract for a group whose children are picked by their index in the group. The run order and
 * the output child are both stored as indices, and the default methods turn filter references into
 * those indices through indexOf.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface IndexedFilterGroup<T extends Renderable> extends Renderable {
    void setFilterOrder(int... order);

    /**
     * Maps each filter to its index and passes the whole array on, so {b, a} becomes {indexOf(b),
     * indexOf(a)}; a null or empty argument returns without touching the current order.
     */
    default void setFilterOrder(T... filters) {
        if (filters == null || filters.length <= 0) return;
        int n = filters.length;
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = indexOf(filters[i]);
        }
        setFilterOrder(order);
    }

    int indexOf(T filter);

    void setOutputIndex(int index);

    /**
     * A null filter is ignored and leaves the output index as it was.
     */
    default void setOutputFilter(T filter) {
        if (filter != null) setOutputIndex(indexOf(filter));
    }
}
