/*
 * Holds the translated labels for the live-watch actions; NLS fills each public static String
 * field from the messages bundle entry whose key matches the field name.
 */
package com.st.stm32cube.ide.mcu.livewatch.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.livewatch.actions.messages"; //$NON-NLS-1$
	
	public static String NumberFormatAction_binary;
	public static String NumberFormatAction_decimal;
	public static String NumberFormatAction_default;
	public static String NumberFormatAction_hex;
	public static String NumberFormatAction_octal;
	public static String NumberFormatAction_string;

	public static String NumberFormatMenu_numberFormat;

	public static String RemoveAction_remove;
	public static String RemoveAllAction_removeAll;
	
	static {
		// Runs when the class first loads, so any read of a field already sees its bundle value.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
