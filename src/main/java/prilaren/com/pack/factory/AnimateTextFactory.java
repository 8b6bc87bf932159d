package prilaren.com.pack.factory;

import android.content.Context;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.pack10.HTFire1TextView;
import prilaren.com.pack.animtext.pack10.HTFire2TextView;
import prilaren.com.pack.animtext.pack10.HTFire3TextView;
import prilaren.com.pack.animtext.pack10.HTFire4TextView;
import prilaren.com.pack.animtext.pack10.HTLightning1TextView;
import prilaren.com.pack.animtext.pack10.HTLightning2TextView;
import prilaren.com.pack.animtext.pack10.HTLightning3TextView;
import prilaren.com.pack.animtext.pack10.HTLightning4TextView;
import prilaren.com.pack.animtext.pack11.HTTime2View;
import prilaren.com.pack.animtext.pack11.HTTypeWriter1TextView;
import prilaren.com.pack.animtext.pack11.HTTypeWriter2TextView;
import prilaren.com.pack.animtext.pack11.HTTypeWriter3TextView;
import prilaren.com.pack.animtext.pack15.HTMessage3TextView;
import prilaren.com.pack.animtext.pack15.HTMessage4TextView;
import prilaren.com.pack.animtext.pack15.HTMessage5TextView;
import prilaren.com.pack.animtext.pack15.HTMessage6TextView;
import prilaren.com.pack.animtext.pack15.HTMessage7TextView;
import prilaren.com.pack.animtext.pack3.HTTwitterIntroduceTextView;
import prilaren.com.pack.animtext.pack3.HTWhatsAppIntroduceTextView;
import prilaren.com.pack.animtext.packchrist.HTChristYoutubeIntroduceTextView;

/**
 * Makes the view that plays an animation (HTTextAnimItem.id, as listed in
 * textedit/config/hype_text_anim.json). Ids below 35, ids without their own view and "no
 * animation" (-1) are drawn by the base view's plain text layout.
 */
public class AnimateTextFactory {

    public static AnimateTextView create(Context context, int animId) {
        switch (animId) {
            case 35:
                return new HTTypeWriter1TextView(context);
            case 36:
                return new HTTypeWriter2TextView(context);
            case 37:
                return new HTTypeWriter3TextView(context);
            case 38:
                return new HTTime2View(context);
            case 39:
                return new HTFire1TextView(context);
            case 40:
                return new HTFire2TextView(context);
            case 41:
                return new HTFire3TextView(context);
            case 42:
                return new HTFire4TextView(context);
            case 43:
                return new HTLightning1TextView(context);
            case 44:
                return new HTLightning2TextView(context);
            case 45:
                return new HTLightning3TextView(context);
            case 46:
                return new HTLightning4TextView(context);
            case 47:
                return new HTMessage3TextView(context);
            case 48:
                return new HTMessage4TextView(context);
            case 49:
                return new HTMessage5TextView(context);
            case 50:
                return new HTMessage6TextView(context);
            case 51:
                return new HTMessage7TextView(context);
            case 52:
                return new HTTwitterIntroduceTextView(context);
            case 53:
                return new HTWhatsAppIntroduceTextView(context);
            case 54:
                return new HTChristYoutubeIntroduceTextView(context);
            default:
                // The base view lays out one line of plain text; it gets its text item here, as the
                // HT* views make theirs in their constructors.
                AnimateTextView view = new AnimateTextView(context);
                view.textItems = new AnimateTextView.TextItem[]{new AnimateTextView.TextItem(0f)};
                return view;
        }
    }
}
