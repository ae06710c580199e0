/*
 * Stand-in for the IDE's debug context manager (the IDE's debug plug-ins can't be had here): the
 * host tells it what the debug session does, and it passes that on to its view.
 */
package com.st.stm32cube.ide.mcu.debug.ui.views;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;

/** The debug session as one view sees it. */
public class DebugContextManager {

	private final AbstractCubeIdeDebugView view;
	private DsfServicesTracker tracker;
	private boolean suspended;
	private boolean attached;

	DebugContextManager(AbstractCubeIdeDebugView view) {
		this.view = view;
	}

	/** The current debug session's services, or null when there is none. */
	public DsfServicesTracker getServicesTracker() {
		return tracker;
	}

	public boolean targetSuspended() {
		return suspended;
	}

	/** The view's controls exist: it joins the current session. */
	void attach() {
		attached = true;
		if (tracker == null) {
			view.handleUnsupportedContext();
		} else {
			view.handleDebugContext();
			if (suspended) {
				view.handleSuspend();
			}
		}
	}

	/** A debug session starts, halted or running. */
	public void sessionStarted(DsfServicesTracker sessionTracker, boolean halted) {
		tracker = sessionTracker;
		suspended = halted;
		if (attached) {
			attach();
		}
	}

	public void resumed() {
		if (tracker != null && suspended) {
			suspended = false;
			if (attached) {
				view.handleResume();
			}
		}
	}

	public void suspended() {
		if (tracker != null && !suspended) {
			suspended = true;
			if (attached) {
				view.handleSuspend();
			}
		}
	}

	public void sessionEnded() {
		if (tracker != null) {
			tracker = null;
			suspended = false;
			if (attached) {
				view.handleUnsupportedContext();
			}
		}
	}
}
