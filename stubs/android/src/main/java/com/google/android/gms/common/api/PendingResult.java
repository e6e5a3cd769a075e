/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (no registry serves it).
 * The stand-in's calls finish before they return, so await() hands back the result at once.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R> {
	R await();
}
