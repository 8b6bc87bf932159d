/*
 * Carries one TextBar in a public field for event subscribers to read.
 */
package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.TextBar;

public class AddTextBarEvent {

    public TextBar textBar;

    public AddTextBarEvent(TextBar textBar) {
        this.textBar = textBar;
    }

}
