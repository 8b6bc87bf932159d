package com.prilaren.xefx.activity;

import android.view.View;
import android.widget.TextView;

import com.prilaren.xefx.bean.SubInfo;
import com.prilaren.xefx.util.cache.ConfigManager;
import com.ryzenrise.seffct.R;

/**
 * Subscription terms page: the text of the sub config (downloaded or bundled) and a back button.
 */
public class SubInfoActivity extends BaseActivity {

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_sub_info, null);
        SubInfo subInfo = ConfigManager.getSubInfo();
        if (subInfo != null) {
            ((TextView) view.findViewById(R.id.tv_info)).setText(subInfo.getTextByLanguage());
        }
        return view;
    }

    public void clickBack() {
        finish();
    }
}
