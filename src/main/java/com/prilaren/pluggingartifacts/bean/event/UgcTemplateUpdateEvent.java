/*
 * Empty marker type signalling a UGC template update, with no payload.
 */
package com.prilaren.pluggingartifacts.bean.event;

public class UgcTemplateUpdateEvent {
}
