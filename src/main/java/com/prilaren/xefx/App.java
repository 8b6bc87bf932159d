/*
 * Runs the shared library setup only when PrivacyPolicyDialog.isWxBound() is true, and uses native
 * FFmpeg initialisation as its platform step.
 */
package com.prilaren.xefx;

import com.prilaren.xefx.util.PrivacyPolicyDialog;

public class App extends BaseApp {

    @Override
    protected void initComponents() {
        if (PrivacyPolicyDialog.isWxBound()) {
            super.initComponents();
        }
    }

    @Override
    protected void initPlatform() {
        initFFMPEG();
    }

    private native void initFFMPEG();

}
