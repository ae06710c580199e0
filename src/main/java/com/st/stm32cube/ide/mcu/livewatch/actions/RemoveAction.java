package com.st.stm32cube.ide.mcu.livewatch.actions;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.livewatch.Activator;
import com.st.stm32cube.ide.mcu.livewatch.Expression;
import com.st.stm32cube.ide.mcu.livewatch.LiveExpressionsView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeSelection;

/**
 * This is the action that is invoked when the user chooses "Remove".
 * This action removes the selected expression from the list of expressions, updating the view.
 *
 */
public class RemoveAction extends Action {
	
	private LiveExpressionsView view; 

	/**
	 * 
	 * @param view
	 */
	public RemoveAction(LiveExpressionsView view) {
		setText(Messages.RemoveAction_remove);
		// defines the proper icons
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(SWTResourceManager.getImage(Activator.getDefault().getBundle(), "dlcl16/rem_co.gif"))); //$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromImage(SWTResourceManager.getImage(Activator.getDefault().getBundle(), "elcl16/rem_co.gif"))); //$NON-NLS-1$
		
		this.view = view;
	}

	
	@Override
	public void run() {
		
		// Only the first element of the selection is used, so a multi-selection removes at most
		// one expression.
		ITreeSelection selection = view.getSelection();
		if(selection != null) {
			Object element = selection.getFirstElement();
			if(element instanceof Expression) {
				Expression exprToRem = (Expression) element;
				
				// Only a top-level expression with a non-null expression is removed; child nodes
				// have a parent and are skipped, and nothing is refreshed in that case.
				if(exprToRem.getParent() == null && exprToRem.getExpression() != null) {
					view.getDataModel().removeExpression(exprToRem);
					view.refreshTable();
				}
			}
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
    
}
