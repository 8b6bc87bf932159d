/*
 * Plain holder for a list of strings named bugs, null until assigned.
 */
package com.prilaren.xefx.bean;

import java.util.List;

public class IgnoreBug {
    public List<String> bugs;
}
