package com.st.stm32cube.ide.mcu.livewatch.actions;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.livewatch.Activator;
import com.st.stm32cube.ide.mcu.livewatch.LiveExpressions;
import com.st.stm32cube.ide.mcu.livewatch.LiveExpressionsView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This is the action that is invoked when the user chooses "Remove all".
 * This action removes all the expressions from the list of expressions, updating the view.
 *
 */
public class RemoveAllAction extends Action {

	private LiveExpressionsView view;
	
	public RemoveAllAction(LiveExpressionsView view) {
		setText(Messages.RemoveAllAction_removeAll);
		// defines the proper icons
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(SWTResourceManager.getImage(Activator.getDefault().getBundle(), "dlcl16/rem_all_co.gif"))); //$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromImage(SWTResourceManager.getImage(Activator.getDefault().getBundle(), "elcl16/rem_all_co.gif"))); //$NON-NLS-1$
		
		this.view = view;
	}

	
	@Override
	public void run() {
		LiveExpressions expressions = view.getDataModel();
		// Only remove when the model holds more than one entry
		if (expressions.getSize() > 1) {
			// The table is refreshed after the model is cleared so the view does not keep showing
			// removed rows.
			expressions.removeAllExpressions();
			view.refreshTable();
		}
	}

}
