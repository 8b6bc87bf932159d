/*
 * Shows subscription terms by putting three prices into a string resource and colouring one phrase
 * bold red. Prices come from ProManager.goodsBrief when it is loaded, and otherwise from fixed
 * fallback strings. The back icon goes through onBackPressed, so it behaves like the system back
 * key.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.prilaren.xefx.util.ProManager;
import com.ryzenrise.seffct.R;

public class SubscriptionInfoDialog extends BaseDialog{

    public SubscriptionInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription_info);

        initViews();
    }

    private void initViews(){
        // These fallbacks are used only while goodsBrief is null.
        String priceMonth = "\u00a518";
        String priceYear = "\u00a554";
        String priceForever = "\u00a566";
        if(ProManager.goodsBrief!=null){
            // Each price must be integer text; it is parsed and then formatted by
            // ProManager.formatPrice.
            int a = Integer.parseInt(ProManager.goodsBrief.get("xefx_vip_month_97149f0f98000611").price);
            int b = Integer.parseInt(ProManager.goodsBrief.get("xefx_vip_year_968ea3fafca84d85").price);
            int c = Integer.parseInt(ProManager.goodsBrief.get("xefx_vip_forever_d43332c16e7b8ec8").price);
            priceMonth = ProManager.formatPrice(a);
            priceYear = ProManager.formatPrice(b);
            priceForever = ProManager.formatPrice(c);
        }
        String string = getContext().getString(R.string.subscriptions_info,
                priceMonth, priceYear, priceForever);

        //需要加粗的部分
        String boldString = getContext().getString(R.string.subscription_info_bold);

        SpannableString spStr = new SpannableString(string);
        // If the phrase is not found, indexOf returns -1 and the start becomes 0. For a
        // 10-character phrase, the first 10 characters would then be styled.
        int startIndex = Math.max(0, string.indexOf(boldString));
        int endIndex = startIndex + boldString.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        // Both spans cover the same range, so the phrase is red and bold together.
        spStr.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spStr.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView infoTV = findViewById(R.id.tv_info);
        infoTV.setText(spStr);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view){
        onBackPressed();
    }
}
