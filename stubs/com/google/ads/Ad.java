/*
 * Stand-in for the ad service's SDK, which cannot run here: an ad that the listener is told about.
 */
package com.google.ads;

public interface Ad {
}
