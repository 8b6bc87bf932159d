/*
 * Empty class; an instance carries no data beyond its type.
 */
package com.prilaren.xefx.event;

public class ToolboxUpdateEvent {
}
