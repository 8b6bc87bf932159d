package com.prilaren.texteditassist.common;

/**
 * A category name per language (JSON bean).
 */
public class HTLocalizedCategory {
    public String en;
    public String zh;
    public String zht;
    public String ja;
    public String ko;
    public String ru;
    public String ar;
}
