/*
 * An AppCompat activity exposing a hook to set banner ad visibility.
 */
package com.prilaren.xefx.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BannerAdActivity extends AppCompatActivity {

    public void setAdVisible(boolean isVisible) {
    }
}
