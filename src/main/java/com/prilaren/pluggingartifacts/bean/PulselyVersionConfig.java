/*
 * Carries template and UGC template version numbers, both defaulting to 1.
 */
package com.prilaren.pluggingartifacts.bean;

public class PulselyVersionConfig {

    public int templateVersion = 1;
    public int ugcTemplateVersion = 1;
}
