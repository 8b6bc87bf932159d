/*
 * Maps a JSON object of version numbers, one per kind of resource or config, to int fields whose
 * keys match their names; a key missing from the JSON leaves its field at 0.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VersionConfig {
    @JsonProperty("newResVersion")
    public int newResVersion;

    @JsonProperty("templateVersion")
    public int templateVersion;

    @JsonProperty("effectVersion")
    public int effectVersion;

    @JsonProperty("stickerVersion")
    public int stickerVersion;

    @JsonProperty("musicVersion")
    public int musicVersion;

    @JsonProperty("skyVersion")
    public int skyVersion;

    @JsonProperty("filterVersion")
    public int filterVersion;

    @JsonProperty("subVersion")
    public int subVersion;

    @JsonProperty("ratingVersion")
    public int ratingVersion;

    @JsonProperty("cpuConfigVersion")
    public int cpuConfigVersion;
}
