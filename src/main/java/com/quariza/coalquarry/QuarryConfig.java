/*
 * Holds fixed integer settings for the quarry as compile-time constants.
 */
package com.quariza.coalquarry;

public class QuarryConfig {
    public static final int DIG_RADIUS = 7;
    public static final int FUEL_CAPACITY = 64;
    public static final int TICKS_PER_BLOCK = 20;
    public static final int BLOCKS_PER_FUEL = 8;
}
