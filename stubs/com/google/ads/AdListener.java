/*
 * Stand-in for the ad service's SDK, which cannot run here: the callbacks the game implements.
 * a(Ad, ErrorCode) is called when no ad is received; the others are for a received, shown,
 * dismissed or left ad.
 */
package com.google.ads;

public interface AdListener {
	void a(Ad ad, AdRequest.ErrorCode errorCode);

	void a(Ad ad);

	void b(Ad ad);

	void c(Ad ad);

	void d(Ad ad);
}
