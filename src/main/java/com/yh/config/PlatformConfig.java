/*
 * Holds the platform selector constant, set to 0.
 */
package com.yh.config;

public class PlatformConfig {
	public final static int NOW_PLATFORM = 0;
}
