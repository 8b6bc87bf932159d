package com.prilaren.texteditassist.common;

/**
 * An EventBus event of the text editor: what it is about and its kind.
 */
public class HTBaseEvent {
    public Object data;
    public int type;

    public HTBaseEvent(Object data, int type) {
        this.data = data;
        this.type = type;
    }
}
