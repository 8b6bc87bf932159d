/*
 * Wraps one public list of strings named bugs, with no behaviour.
 */
package com.prilaren.xefx.bean;

import java.util.List;

public class IgnoreBugs {

    public List<String> bugs;
}
