/*
 * Holds the AdMob test device ids that the loader's request builder registers on each ad request.
 */
package com.prilaren.ad.admob;

public class AdMobIds {


    /**
     * AdMob的测试设备id
     */
    public static String[] testDeviceIds = new String[]{
            "F20990144D5EC1164420155317C031CB",
            "D9CD34EDC149A4A6E5648F8461641877",
    };

}
