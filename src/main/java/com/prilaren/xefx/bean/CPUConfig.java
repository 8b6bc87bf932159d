/*
 * Two string lists named high and medium, with no logic.
 */
package com.prilaren.xefx.bean;

import java.util.List;

public class CPUConfig {

    public List<String> highList;

    public List<String> mediumList;

}
