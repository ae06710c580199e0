/*
 * Stand-in for the IDE's usage analytics service (not rebuilt here): it records nothing.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

/** Usage analytics. */
public class MCUAnalytics {

	/** Records that the event happened; here it does nothing. */
	public static void registerEvent(Object context, String event) {
		// no analytics outside the IDE
	}
}
