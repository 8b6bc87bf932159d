package com.prilaren.texteditassist.billing;

// Stand-in for the text editor's billing library. No store is reachable here: no feature is
// bought, nothing is available without purchase, the user is not pro.

public class BillingManager {

    private static final BillingManager instance = new BillingManager();

    public static BillingManager getInstance() {
        return instance;
    }

    public boolean hasFeature(int feature) {
        return false;
    }

    public boolean isAvailable(int feature) {
        return false;
    }

    public boolean isPro() {
        return false;
    }
}
