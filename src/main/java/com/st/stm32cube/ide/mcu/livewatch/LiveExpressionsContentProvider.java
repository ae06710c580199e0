/*
 * Feeds the live-expressions tree viewer: an ArrayList input yields its top-level expressions, and
 * a complex Expression yields its children, which are fetched from the view's data model the first
 * time the node is expanded.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LiveExpressionsContentProvider implements ITreeContentProvider {

    private LiveExpressionsView view;

    public LiveExpressionsContentProvider(LiveExpressionsView view) {
      this.view = view;
    }

    @Override
    public void dispose() {
      // NOP
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // NOP
    }

    @Override
    public Object[] getElements(Object inputElement) {
      return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
      // The viewer's input is the model's expression list, so its elements are the tree roots.
      if (parentElement instanceof ArrayList<?>) {
        return ((ArrayList<?>)parentElement).toArray();
      }

      if (parentElement instanceof Expression) {

          Expression expr = (Expression) parentElement;

          if (expr.isComplex()) {
              // An empty child list triggers a fetch through the model, so expanding a node again
              // reuses the children built the first time.
              if (expr.getExpressions().size() == 0) {
                  view.getDataModel().fetchChildren(expr);
              }

              return expr.getExpressions().toArray();
          }
      }

      // Returning null tells the viewer there is nothing to show for non-complex expressions and
      // other element types.
      return null;
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof Expression) {

            Expression expr = (Expression) element;

            return expr.getParent();
        }

        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof Expression) {

        Expression expr = (Expression) element;

            // Answers from isComplex() alone, so the expand arrow appears before any children have
            // been fetched.
            if (expr.isComplex()) {
                return true;
            }
        }

        return false;
    }
}
