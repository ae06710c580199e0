package com.st.stm32cube.ide.mcu.livewatch.actions;

import com.st.stm32cube.ide.mcu.livewatch.LiveExpressions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * This represent one of the action, or menu item, in the number format menu.
 *
 */
public class NumberFormatAction extends Action {
	
	public static final String FORMAT_DEFAULT_LABEL = Messages.NumberFormatAction_default;
	public static final String FORMAT_HEX_LABEL = Messages.NumberFormatAction_hex;
	public static final String FORMAT_DEC_LABEL = Messages.NumberFormatAction_decimal;
	public static final String FORMAT_OCTAL_LABEL = Messages.NumberFormatAction_octal;
	public static final String FORMAT_BINARY_LABEL = Messages.NumberFormatAction_binary;
	public static final String FORMAT_STRING_LABEL = Messages.NumberFormatAction_string;
	
	private int type;
	
	private LiveExpressions expressions;

	/**
	 * The @a type may have one of these values:
	 * - 0: default format
	 * - 1: hexadecimal
	 * - 2: decimal
	 * - 3: octal
	 * - 4: binary
	 * - 5: string
	 * @param type #type of the action, as described. 
	 */
	public NumberFormatAction(int type, LiveExpressions expressions) {
		super("", IAction.AS_RADIO_BUTTON); //$NON-NLS-1$
		this.type = type;
		this.expressions = expressions;
		// A type outside 0 to 5 matches no case, so the item keeps its empty label but is still
		// added as a radio item.
		switch(type) {
		case LiveExpressions.FORMAT_DEFAULT: {
			setText(FORMAT_DEFAULT_LABEL);
		} break;
		case LiveExpressions.FORMAT_HEX:
			setText(FORMAT_HEX_LABEL);
			break;
		case LiveExpressions.FORMAT_DEC:
			setText(FORMAT_DEC_LABEL);
			break;
		case LiveExpressions.FORMAT_OCTAL:
			setText(FORMAT_OCTAL_LABEL);
			break;
		case LiveExpressions.FORMAT_BINARY:
			setText(FORMAT_BINARY_LABEL);
			break;
		case LiveExpressions.FORMAT_STRING:
			setText(FORMAT_STRING_LABEL);
			break;
		}
		
		// Only the item whose type equals the model's current format starts checked, which is how
		// the radio group shows the active format.
		setChecked(expressions.getNumberFormat() == type);
	}

	
	@Override
	public void run() {
		// The model is updated before the default run, so anything reacting to the action already
		// sees the new format.
		expressions.setNumberFormat(type);
		super.run();
	}

}
