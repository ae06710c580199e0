/*
 * Shows a tree of watch expressions in four columns (expression, type, value, address), backed by
 * a LiveExpressions model that notifies this view through expressionUpdate. One
 * ViewerLabelProvider or ViewerEditingSupport instance serves each column, picked by ColumnId.
 * Edits in the expression column create or re-evaluate top-level expressions, and edits in the
 * value column assign values through the model. The debug-context handlers set viewState to
 * NO_DEBUG, DEBUG or DEBUG_LIVE and switch model auto-update, and the label provider reads that
 * state to choose text and icons. Model notifications reach the tree on the UI thread through
 * asyncExec, while refreshTable uses syncExec.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.IGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.ui.views.AbstractCubeIdeDebugView;
import com.st.stm32cube.ide.mcu.livewatch.actions.NumberFormatMenu;
import com.st.stm32cube.ide.mcu.livewatch.actions.RemoveAction;
import com.st.stm32cube.ide.mcu.livewatch.actions.RemoveAllAction;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;

/** View for defining Expressions when debugging */
@SuppressWarnings("restriction")
public class LiveExpressionsView extends AbstractCubeIdeDebugView implements ILiveExpressionsListener {

    /**
     * Tells a shared provider class which column an instance serves; createPartControl builds one
     * instance per column.
     */
    private enum ColumnId {
        COLUMN_EXPRESSION,
        COLUMN_TYPE,
        COLUMN_VALUE,
        COLUMN_ADDRESS
    }

    /**
     * SWT widget taken from fTreeView; the selection and key listeners attach to it.
     */
    private Tree        tree;
    private TreeViewer  fTreeView;
    private TreeColumn  typeColumn;
    private TreeColumn  valueColumn;
    private TreeColumn  addressColumn;
    private TreeColumn  exprColumn;
    private TreeViewerColumn  exprViewerColumn;

    private RemoveAction    removeAction;
    private RemoveAllAction removeAllAction;

    /** Number format menu. */
    private NumberFormatMenu numberFormatMenu;

    /**
     * Built together with the view, before any widget exists; the constructor registers this view
     * as its listener.
     */
    private LiveExpressions fExpressions = new LiveExpressions();

    /**
     * Stays null until createPartControl sets NO_DEBUG; the label provider compares it to choose
     * cell text and icons.
     */
    private ViewState viewState;

    /**
     * Attached only to the expression and value columns; a row is edited through getValue, then
     * setValue.
     */
    private class ViewerEditingSupport extends EditingSupport {

        private ColumnId columnId;
        private TextCellEditor editor;
        /**
         * The value last handed to the editor by getValue, which setValue compares against so an
         * unchanged value is not assigned again.
         */
        private Object fEditorOriginalValue;


        public ViewerEditingSupport(TreeViewer viewer, ColumnId columnId) {
            super(viewer);
            this.columnId = columnId;
            // One text editor per column instance, reused for every row of that column.
            editor = new TextCellEditor(viewer.getTree());
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return editor;
        }

        /**
         * An expression cell is editable only on a top-level row (no parent), so child nodes
         * cannot be renamed. Value cells follow isEditable, and cells in other columns are never
         * editable.
         */
        @Override
        protected boolean canEdit(Object element) {
            boolean ret = false;

            if(element instanceof Expression) {
                Expression expr = (Expression) element;
                switch (columnId) {
                case COLUMN_EXPRESSION:
                    if (expr.getParent() == null) {
                        ret = true;
                    }
                    break;
                case COLUMN_VALUE:
                    ret = expr.isEditable();
                    break;
                default:
                    break;
                }
            } // end if

            return ret;
        }

        @Override
        protected Object getValue(Object element) {
            Object ret = null;

            if (element instanceof Expression) {
                Expression expr = (Expression) element;
                switch (columnId) {
                case COLUMN_EXPRESSION:
                    String gdbExpression = expr.getExpression();
                    // The placeholder row has a null expression, so it opens in the editor as an
                    // empty string.
                    ret = (gdbExpression == null) ? "" : gdbExpression; //$NON-NLS-1$
                    break;
                case COLUMN_VALUE:
                    ret = expr.getValue();
                    break;
                case COLUMN_ADDRESS:
                    ret = expr.getAddress();
                    break;
                default:
                    break;
                }
            } // end if

            // Null is normalized to an empty string so the editor never receives null and setValue
            // can compare against it.
            fEditorOriginalValue =  (ret == null) ? "" : ret; //$NON-NLS-1$
            return fEditorOriginalValue;
        }

        @Override
        protected void setValue(Object element, Object value) {
            if ((element instanceof Expression) && (value instanceof String)) {
                Expression expr = (Expression) element;
                switch (columnId) {
                case COLUMN_EXPRESSION:
                    // Input is trimmed, so "  x " becomes "x", and blank input is ignored, which
                    // leaves the placeholder row and existing expressions unchanged.
                    String newExpression = ((String)value).trim();
                    if (!newExpression.isEmpty()) {
                        // A non-null expression is re-evaluated only when the text differs; a null
                        // expression marks the placeholder row, so a new expression is created
                        // instead.
                        if(expr.getExpression() != null) {
                            if (!newExpression.equals(expr.getExpression())) {
                                fExpressions.reevaluate(expr, newExpression);
                                // Refreshes the tree to show the changed rows and re-checks which
                                // actions are enabled.
                                refreshTable();
                            }
                        } else { // New Expression
                            fExpressions.createExpression(newExpression);
                            refreshTable();
                        }
                    }
                    break;
                case COLUMN_VALUE:
                    String newValue = ((String)value).trim();
                    // Only the new text is trimmed; for example, an original "10" and a typed " 10
                    // " compare equal, so nothing is assigned.
                    if(!newValue.equals(fEditorOriginalValue)) {
                        fExpressions.assignExpression(expr, newValue);
                    }
                    break;
                default:
                    break;
                }
            }// end if
        } // end method

    } // end class ViewerEditingSupport


    /**
     * Gives text, font and icon per column; elements that are not Expression get null for all
     * three.
     */
    private class ViewerLabelProvider extends ColumnLabelProvider {

        /**
         * Shown in the value and address columns when an expression cannot be evaluated in the
         * current context or live data is unavailable.
         */
        private final String EXPR_NOT_IN_CONTEXT_MSG = Messages.ValueColumnLabelProvider_failedToEvaluateExpression;
        private final String FEATURE_NOT_AVAIL_MSG   = Messages.ValueColumnLabelProvider_featureNotAvailable;

        private ColumnId columnId;

        public ViewerLabelProvider(ColumnId columnId) {
            this.columnId = columnId;
        }

        @Override
        public Font getFont(Object element) {
            // A null font means the tree's default; only the placeholder row's expression cell is
            // italic.
            Font ret = null;
            if(element instanceof Expression) {
                Expression expr = (Expression) element;
                switch (columnId) {
                case COLUMN_EXPRESSION:
                    if (expr.getExpression() == null) {
                        FontRegistry fontReg = JFaceResources.getFontRegistry();
                        ret = fontReg.getItalic(JFaceResources.DEFAULT_FONT);
                    }
                    break;
                default:
                    break;
                }
            }
            return ret;
        }

        @Override
        public Image getImage(Object element) {
            Image ret = null;
            if(element instanceof Expression) {
                Expression expr = (Expression) element;
                switch (columnId) {
                case COLUMN_EXPRESSION:
                    // The placeholder row gets the monitor icon. In DEBUG_LIVE, rows that are in
                    // context or are ArrayBlock get an array, pointer, aggregate or scalar icon,
                    // and other rows get none. In every other state, rows get the watch icon.
                    if (expr.getExpression() == null) {
                        ret = SWTResourceManager.getImage(Activator.getDefault().getBundle(), "monitorexpression_tsk.gif"); //$NON-NLS-1$
                    } else {

                        if(getViewState() == ViewState.DEBUG_LIVE) {

                            // ArrayBlock rows skip the in-context check here, just as they do in
                            // getText.
                            if(expr.inContext() || (expr instanceof ArrayBlock)) {

                                if(expr.isComplex()) {

                                    if(expr instanceof ArrayBlock) {
                                        ret = SWTResourceManager.getImage(Activator.getDefault().getBundle(), "arraypartition_obj.gif"); //$NON-NLS-1$
                                    } else {
                                        // A pointer gets the pointer icon; any other complex
                                        // expression gets the aggregate icon.
                                        if (LiveExpressions.checkType(expr.getType()) == LiveExpressions.CLASS_PTR) {
                                            ret = SWTResourceManager.getImage(Activator.getDefault().getBundle(), "var_pointer.gif"); //$NON-NLS-1$
                                        } else {
                                            ret = SWTResourceManager.getImage(Activator.getDefault().getBundle(), "var_aggr.gif"); //$NON-NLS-1$
                                        }
                                    }

                                } else {
                                    ret = SWTResourceManager.getImage(Activator.getDefault().getBundle(), "variable_view.gif"); //$NON-NLS-1$
                                }

                            }

                        } else {
                            ret = SWTResourceManager.getImage(Activator.getDefault().getBundle(), "watch_exp.gif"); //$NON-NLS-1$
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            return ret;
        }

        @Override
        public String getText(Object element) {
            // Cells of the placeholder row stay blank in every column except the expression
            // column, which shows the add-new prompt.
            String ret = null;
            if(element instanceof Expression) {
                Expression expr = (Expression) element;
                String expression = expr.getExpression();
                switch (columnId) {
                case COLUMN_EXPRESSION:
                    if (expression != null) {
                        ret = expression;
                    } else {
                        ret =  Messages.ExprColumnLabelProvider_addNewExpression;
                    }
                    break;
                case COLUMN_TYPE:
                    if (expression != null) {
                        ret = expr.getType();
                    }
                    break;
                case COLUMN_VALUE:
                    // In DEBUG_LIVE the cell shows the value or the not-in-context message, and in
                    // DEBUG it shows the feature-not-available message. Any other state leaves it
                    // blank.
                    if (expression != null) {
                        if (getViewState() == ViewState.DEBUG_LIVE) {
                            if(expr.inContext() || (expr instanceof ArrayBlock)) {
                                ret = expr.getValue();
                            } else {
                                ret = EXPR_NOT_IN_CONTEXT_MSG;
                            }
                        } else if (getViewState() == ViewState.DEBUG) {
                            ret = FEATURE_NOT_AVAIL_MSG;
                        }
                    }
                    break;
                case COLUMN_ADDRESS:
                    if (expression != null) {
                        if (getViewState() == ViewState.DEBUG_LIVE) {
                            if (expr.inContext() || (expr instanceof ArrayBlock)) {
                                ret = expr.getAddress();
                            } else {
                                ret = EXPR_NOT_IN_CONTEXT_MSG;
                            }
                        } else if (getViewState() == ViewState.DEBUG) {
                            ret = FEATURE_NOT_AVAIL_MSG;
                        }
                    }
                    break;
                default:
                    break;
                }

            }
            return ret;
        }
    } // end class ViewerLabelProvider


    /** Constructor */
    public LiveExpressionsView() {
        super();
        // Ties model notifications to expressionUpdate for the life of the view.
        fExpressions.addExpressionListener(this);
    }


    @Override
    public void createPartControl(Composite parent) {

        // A zero-margin one-column grid, so the tree fills the whole view.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginWidth = 0;
        gl_composite.marginHeight = 0;
        composite.setLayout(gl_composite);

        // FULL_SELECTION highlights the whole row rather than only the first cell.
        int treeStyle = SWT.BORDER |SWT.FULL_SELECTION;

        fTreeView = new TreeViewer(composite, treeStyle);
        tree = fTreeView.getTree();

        // Every selection change re-computes whether Remove and Remove All are enabled.
        tree.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                evaluateActions();
            }
        });
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Columns take their index in creation order, with expression first; only the expression
        // and value columns get editing support.
        exprViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
        exprColumn = exprViewerColumn.getColumn();
        exprColumn.setWidth(250);
        exprColumn.setText(Messages.LiveExpressionsView_expression);
        exprViewerColumn.setEditingSupport(new ViewerEditingSupport(fTreeView, ColumnId.COLUMN_EXPRESSION));
        exprViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_EXPRESSION));

        TreeViewerColumn typeViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
        typeColumn = typeViewerColumn.getColumn();
        typeColumn.setWidth(200);
        typeColumn.setText(Messages.LiveExpressionsView_type);
        typeViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_TYPE));

        TreeViewerColumn valueViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
        valueColumn = valueViewerColumn.getColumn();
        valueColumn.setWidth(300);
        valueColumn.setText(Messages.LiveExpressionsView_value);
        valueViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_VALUE));
        valueViewerColumn.setEditingSupport(new ViewerEditingSupport(fTreeView, ColumnId.COLUMN_VALUE));

        TreeViewerColumn addressViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
        addressColumn = addressViewerColumn.getColumn();
        addressColumn.setWidth(300);
        addressColumn.setText(Messages.LiveExpressionsView_address);
        addressViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_ADDRESS));

        // The content provider receives the view, and the tree's input is the model's expression
        // collection.
        fTreeView.setContentProvider(new LiveExpressionsContentProvider(this));
        fTreeView.setInput(fExpressions.getExpressions());


        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before each show and rebuilt by fillContextMenu, so enablement
        // reflects the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(fTreeView.getControl());
        fTreeView.getControl().setMenu(menu);

        // Registering with the site lets other plug-ins contribute entries to this context menu.
        getSite().registerContextMenu(menuMgr, fTreeView);

        // When a node expands, its child list goes to changeNumberFormat.
        fTreeView.getTree().addTreeListener(new TreeAdapter(){
            @Override
            public void treeExpanded(TreeEvent e) {
                if(e.getSource() instanceof Tree) {
                    Object node = e.item.getData();
                    if (node instanceof Expression) {
                        Expression expr = (Expression) node;
                        fExpressions.changeNumberFormat(expr.getExpressions());
                    }
                }
            }

            @Override
            public void treeCollapsed(TreeEvent e) {
            }
        });

        tree.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Pressing Delete on the tree runs the same remove action as the toolbar.
                if (e.character == SWT.DEL) {
                    // removeAction is created later in this method by createActions, but key
                    // events only arrive after setup finishes.
                    removeAction.run();
                }
            }
        });

        // Starting state until a debug-context handler runs.
        viewState = ViewState.NO_DEBUG;

        // evaluateActions, fillContextMenu, the key listener and the context handlers all
        // dereference the actions and numberFormatMenu, so these must exist before any of those
        // run.
        createActions();

        super.createPartControl(parent);

        // Records one analytics event each time the view's controls are created.
        MCUAnalytics.registerEvent(null, "CubeIDE_viewLiveExpression");
    }


    /**
     * Remove All needs more than one model element, so a size of one disables it. Remove is
     * enabled only when the first selected row is top-level and has a non-null expression, which
     * excludes the placeholder row and child nodes.
     */
    public void evaluateActions(){

        removeAllAction.setEnabled(fExpressions.getSize() > 1);

        removeAction.setEnabled(false);

        // For a multi-selection only the first element decides.
        ITreeSelection selection = (ITreeSelection)fTreeView.getSelection();
        if(selection != null) {
            Object element = selection.getFirstElement();
            if(element instanceof Expression) {
                Expression expr = (Expression) element;
                if (expr.getExpression() != null) {
                    if (expr.getParent() == null) {
                            removeAction.setEnabled(true);
                    }
                }
            }
        }
    }


    private void createActions(){

        // Create the action instances
        removeAction = new RemoveAction(this);
        removeAllAction = new RemoveAllAction(this);

        // Add the action instances to the target list.
        IActionBars bars = getViewSite().getActionBars();
        IToolBarManager toolbar = bars.getToolBarManager();
        toolbar.add(removeAction);
        toolbar.add(removeAllAction);

        // connect menu
        IMenuManager menuMan =  bars.getMenuManager();
        numberFormatMenu = new NumberFormatMenu(this);
        menuMan.add(numberFormatMenu);
    }


    /**
     * Same rules as evaluateActions, except Remove also needs more than one element; for example,
     * with a size of one both entries are added to the menu disabled.
     */
    protected void fillContextMenu(IMenuManager manager) {
        removeAction.setEnabled(false);
        removeAllAction.setEnabled(false);

        int nrExpressions = fExpressions.getSize();
        if(nrExpressions > 1) {
            removeAllAction.setEnabled(true);
            ITreeSelection selection = (ITreeSelection)fTreeView.getSelection();
            if (selection != null) {
                Object element = selection.getFirstElement();
                if (element instanceof Expression) {
                    Expression expr = (Expression) element;
                    if (expr.getExpression() != null) {
                        if (expr.getParent() == null) {
                                removeAction.setEnabled(true);
                        }
                    }
                }
            }
        }
        manager.add(removeAction);
        manager.add(removeAllAction);
    }


    /**
     * syncExec makes the caller wait until the refresh and action check finish on the UI thread,
     * so this can be called from a non-UI thread.
     */
    public void refreshTable() {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                fTreeView.refresh();
                evaluateActions();
            }
        });
    }


    /**
     * Resuming the target turns model auto-update on; handleSuspend turns it off before delegating
     * to the superclass.
     */
    public void handleResume() {
         fExpressions.setAutoUpdate(true);
    }


    @Override
    public void handleSuspend() {
        fExpressions.setAutoUpdate(false);
        super.handleSuspend();
    }


    /**
     * Stops updates, clears the model and drops the live service, then refreshes so value and
     * address cells show blank under NO_DEBUG.
     */
    public void handleUnsupportedContext() {

        fExpressions.setAutoUpdate(false);
        fExpressions.reset();
        fExpressions.setLiveService(null);
        viewState =  ViewState.NO_DEBUG;
        refreshTable();
        numberFormatMenu.setEnabled(false);
    }

    /**
     * Starts from DEBUG with updates off and the model reset. It moves to DEBUG_LIVE and enables
     * the number-format menu only when the services tracker provides IGDBLiveDataService.
     */
    public void handleDebugContext() {

        viewState =  ViewState.DEBUG;
        fExpressions.setAutoUpdate(false);
        fExpressions.reset();

        numberFormatMenu.setEnabled(false);

        DsfServicesTracker tracker = getContextManager().getServicesTracker();

        IGDBLiveDataService liveService = tracker.getService(IGDBLiveDataService.class);
        if (liveService != null) {
            fExpressions.setLiveService(liveService);
            viewState =  ViewState.DEBUG_LIVE;
            numberFormatMenu.setEnabled(true);
            // Auto-update starts at once only if the target is running; otherwise handleResume
            // turns it on later.
            if (!getContextManager().targetSuspended()) {
                fExpressions.setAutoUpdate(true);
            }
        } else {
            fExpressions.setLiveService(null);
        }
        // Refreshes in both branches so labels follow the new state.
        refreshTable();
    }


    protected void updateData() {
        fExpressions.update();
    }


    /** Get the selection.
     *  @return Selection**/
    public ITreeSelection getSelection() {
        // A TreeViewer's selection is an ITreeSelection, so the cast holds.
        return (ITreeSelection) fTreeView.getSelection();
    }


    public TreeViewer getViewer() {
        return fTreeView;
    }


    public LiveExpressions getDataModel() {
        return fExpressions;
    }


    /** Get view state.
     *  @return View state **/
    public ViewState getViewState() {
        return viewState;
    }


    @Override
    public void dispose() {
        // The model is disposed first, then the images SWTResourceManager cached for this bundle,
        // then the superclass.
        fExpressions.dispose();
        SWTResourceManager.dispose(Activator.getDefault().getBundle());
        super.dispose();
    }


    @Override
    public void expressionUpdate(final Expression expr) {
        // asyncExec moves the work to the UI thread without blocking the notifier. A null argument
        // refreshes the whole tree; otherwise only that element's labels are updated, and the null
        // property list means all of them.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (expr != null) {
                    fTreeView.update(expr, null);
                } else {
                    fTreeView.refresh();
                }
            }
        });

    }

}
