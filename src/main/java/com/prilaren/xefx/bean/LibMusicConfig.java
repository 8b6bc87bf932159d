/*
 * Top-level music library config: a version number and the list of categories, read from "version"
 * and "data".
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LibMusicConfig {

    @JsonProperty("version")
    public int version;
    @JsonProperty("data")
    public List<LibMusicCategory> libMusicCategories;
}
