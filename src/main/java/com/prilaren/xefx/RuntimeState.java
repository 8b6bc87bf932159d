/*
 * Volatile fields shared across threads; state is written by BaseApp's feedback listener.
 */
package com.prilaren.xefx;

public class RuntimeState {

    public static volatile boolean ready;
    public static volatile int state;
}
