/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (no registry serves it): what
 * GoogleApiClient.Builder.addApi takes (Wearable.API). Each API says how a client connects to it.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

	/** Connects a client to the API: runs the task (on the main looper) once the API can be used. */
	public interface Connector {
		void whenReady(Runnable task);
	}

	private final String name;
	final Connector connector;

	public Api(String name, Connector connector) {
		this.name = name;
		this.connector = connector;
	}

	@Override
	public String toString() {
		return name;
	}
}
