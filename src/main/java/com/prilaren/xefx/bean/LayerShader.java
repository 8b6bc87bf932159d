/*
 * Maps a shader name and an integer type from JSON, leaving the name out of output when it is
 * null.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LayerShader {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("shaderName") public String shaderName;
    @JsonProperty("type") public int type;

}
