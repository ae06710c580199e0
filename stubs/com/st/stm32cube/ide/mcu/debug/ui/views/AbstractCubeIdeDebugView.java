/*
 * Stand-in for the IDE's debug view base class (the IDE's debug plug-ins can't be had here): a
 * ViewPart that follows the debug session through its context manager.
 */
package com.st.stm32cube.ide.mcu.debug.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/** Base of the views that follow the debug session. */
public abstract class AbstractCubeIdeDebugView extends ViewPart {

	private final DebugContextManager contextManager = new DebugContextManager(this);

	public DebugContextManager getContextManager() {
		return contextManager;
	}

	/** Joins the debug session that is already there, if any. */
	@Override
	public void createPartControl(Composite parent) {
		contextManager.attach();
	}

	/** A debug session started. */
	public abstract void handleDebugContext();

	/** The debug session ended, or there is none. */
	public abstract void handleUnsupportedContext();

	/** The target runs. */
	public abstract void handleResume();

	/** The target halted: its data is read once. */
	public void handleSuspend() {
		updateData();
	}

	protected abstract void updateData();

	@Override
	public void setFocus() {
		// nothing takes the focus
	}
}
