/*
 * Has no fields, so only the event's type itself carries any meaning.
 */
package com.prilaren.xefx.event;

public class TemplateUpdateEvent {
}
