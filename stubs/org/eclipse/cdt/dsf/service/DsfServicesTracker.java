/*
 * Stand-in for CDT's DsfServicesTracker (CDT is served by no registry here): it holds the
 * services of one debug session, as the host hands them in.
 */
package org.eclipse.cdt.dsf.service;

/** Finds the services of one debug session. */
public class DsfServicesTracker {

	private final Object[] services;

	public DsfServicesTracker(Object... services) {
		this.services = services;
	}

	/**
	 * Returns the first service of the session that is of the given class, or null.
	 */
	public <V> V getService(Class<V> serviceClass) {
		// Services are matched by instanceof in the order handed in, not looked up by session in
		// the OSGi registry as CDT's tracker does.
		for (Object service : services) {
			if (serviceClass.isInstance(service)) {
				return serviceClass.cast(service);
			}
		}
		return null;
	}
}
