/*
 * Callback run when an interstitial ad is closed.
 */
package com.prilaren.ad.context;

public interface AdCloseListener {

    /**
     * 广告被关闭的监听器
     */
    void onClosed();

}
