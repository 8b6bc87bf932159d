/*
 * Contract for screens that can reload their own data on demand.
 */
package com.prilaren.xefx.activity;

/**
 * 可刷新自身数据的页面
 */

public interface Refreshable {
    void refresh();
}
