/*
 * Has no fields, so only the event's type itself carries meaning.
 */
package com.prilaren.xefx.event;

public class NewResLoadedEvent {
}
