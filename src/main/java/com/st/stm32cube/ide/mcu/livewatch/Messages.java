/*
 * Holds the live expressions plug-in's localized strings; NLS fills each public static field from
 * the bundle key of the same name when the class loads.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import org.eclipse.osgi.util.NLS;

/** Messages for the Live Expressions plugin. */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle that NLS reads.
     */
    private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.livewatch.messages"; //$NON-NLS-1$

    public static String ExprColumnLabelProvider_addNewExpression;

    public static String LiveExpressions_fail;

    public static String LiveExpressionsView_expression;
    public static String LiveExpressionsView_type;
    public static String LiveExpressionsView_value;
    public static String LiveExpressionsView_address;

    public static String ValueColumnLabelProvider_failedToEvaluateExpression;
    public static String ValueColumnLabelProvider_featureNotAvailable;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is never instantiated; only the static fields are used.
     */
    private Messages() {}
}
