/*
 * Carries one TextBar in a public field, set by the constructor, for subscribers.
 */
package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.TextBar;

public class RemoveTextBarEvent {

    public TextBar textBar;

    public RemoveTextBarEvent(TextBar textBar) {
        this.textBar = textBar;
    }

}
