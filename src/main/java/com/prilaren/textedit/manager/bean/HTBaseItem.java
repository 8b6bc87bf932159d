package com.prilaren.textedit.manager.bean;

import java.io.Serializable;

/**
 * Common type of the items a group lists: animations and presets.
 */
public class HTBaseItem implements Serializable {
}
