/*
 * Base for edit-screen panels, with empty show and refresh hooks.
 */
package com.prilaren.xefx.activity.camerafx;

/**
 * 编辑页面板的基类
 */
public class BasePanel {
    public void onShown() {
    }

    /**
     * 刷新面板数据
     */
    public void onRefresh() {
    }
}
