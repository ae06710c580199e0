package com.st.stm32cube.ide.mcu.livewatch.actions;

import com.st.stm32cube.ide.mcu.livewatch.LiveExpressions;
import com.st.stm32cube.ide.mcu.livewatch.LiveExpressionsView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;

/**
 * Menu managers that contains the actions to perform to set the number format for the live expressions.
 *
 */
public class NumberFormatMenu extends MenuManager {
	
	public static final String NUMBER_FORMAT_MENU_LABEL = Messages.NumberFormatMenu_numberFormat;
	public static final String NUMBER_FORMAT_MENU_ID = "number_format_menu_id"; //$NON-NLS-1$
	
	
	/**
	 * No action is built for type 5, so string format cannot be picked from this menu.
	 */
	private Action actionDef, actionHex, actionDec, actionOct, actionBin;

	/**
	 * 
	 * @param view parent view of the menu.
	 */
	public NumberFormatMenu(LiveExpressionsView view) {
		super(NUMBER_FORMAT_MENU_LABEL, NUMBER_FORMAT_MENU_ID);
		
		// For each action, we pass the desired number format of the actions and the data model of
		// the view. The number format currently set has a mark next to it.
		actionDef = new NumberFormatAction(LiveExpressions.FORMAT_DEFAULT, view.getDataModel());
		actionHex = new NumberFormatAction(LiveExpressions.FORMAT_HEX, view.getDataModel());
		actionDec = new NumberFormatAction(LiveExpressions.FORMAT_DEC, view.getDataModel());
		actionOct = new NumberFormatAction(LiveExpressions.FORMAT_OCTAL, view.getDataModel());
		actionBin = new NumberFormatAction(LiveExpressions.FORMAT_BINARY, view.getDataModel());
		
		// Items appear in the order they are added, matching the type numbers 0 to 4.
		add(actionDef);
		add(actionHex);
		add(actionDec);
		add(actionOct);
		add(actionBin);
	}
	
	/**
	 * Enable/disable all items.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		actionDef.setEnabled(enabled);
		actionHex.setEnabled(enabled);
		actionDec.setEnabled(enabled);
		actionOct.setEnabled(enabled);
		actionBin.setEnabled(enabled);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
}
