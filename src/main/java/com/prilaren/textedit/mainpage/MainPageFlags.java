package com.prilaren.textedit.mainpage;

/**
 * One-per-run analytics flags of the text editor screens, so each event is logged once.
 */
public class MainPageFlags {
    public static boolean fontDownloadTracked;
    public static boolean fontSelectTracked;
    public static boolean textBoxClickLogged;
    public static boolean inputConfirmClickLogged;
}
