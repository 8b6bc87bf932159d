/*
 * Integer tags for template effect kinds: sticker, sky or effect, kept only in source.
 */
package com.prilaren.xefx.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TemplateEffectType {
    int STICKER = 0, SKY = 1, EFFECT = 2;
}
