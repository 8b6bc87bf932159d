/*
 * Chooses the localized text for the current default locale, falling back to the default text.
 */
package com.prilaren.xefx.bean;

import java.util.Locale;

public class SubInfo {
    public String text;
    public String textCn;
    public String textTc;
    public String textJp;

    public String getTextByLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if(Locale.CHINESE.getLanguage().equals(language)) {
            // Mainland China gets textCn; other Chinese regions get textTc.
            return "CN".equals(country) ? textCn : textTc;
        }else if(Locale.JAPAN.getLanguage().equals(language)){
            return textJp;
        }
        return text;
    }
}
