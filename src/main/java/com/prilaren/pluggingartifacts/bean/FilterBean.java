/*
 * Data holder naming a filter and the time span it covers.
 */
package com.prilaren.pluggingartifacts.bean;

public class FilterBean {

    public String name;

    public double beginTime;
    public double duration;
}
