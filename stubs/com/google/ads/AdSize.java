/*
 * Stand-in for the ad service's SDK, which cannot run here: the banner size the game asks for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize b = new AdSize();
}
