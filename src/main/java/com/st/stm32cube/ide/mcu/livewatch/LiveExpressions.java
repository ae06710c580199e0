/*
 * Keeps the list of live-watch expressions and their children in step with gdb variable objects
 * through an IGDBLiveDataService, and tells registered listeners when values or addresses change.
 * A background PollThread calls update() every 200 ms while auto-update is on and sleeps on a
 * semaphore while dormant. update() first rebuilds every gdb variable after a reset(), then
 * refreshes only the expressions that are in context. Array children are fetched lazily, and
 * arrays with more than 100 elements are split into blocks. The list and the number format are
 * loaded in the constructor and saved again by dispose().
 */
package com.st.stm32cube.ide.mcu.livewatch;

import com.st.stm32cube.ide.mcu.debug.launch.livedata.IGDBLiveDataService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.mi.service.command.output.MIVar;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarChange;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;

public class LiveExpressions {

    /**
     * Separator in the persisted "NUMBER_FORMAT=<n>" parameter, used both when saving in dispose()
     * and when parsing in the constructor.
     */
    private static final String EQUAL_SIGN = "=";
    private static final String EMPTY_STRING = "";

    // formating options (are emulating gdb directive 'set output format')
    static public final int FORMAT_DEFAULT = 0;
    static public final int FORMAT_HEX = 1; // hex
    static public final int FORMAT_DEC = 2; // decimal
    static public final int FORMAT_OCTAL = 3; // octal
    static public final int FORMAT_BINARY = 4; // binary
    static public final int FORMAT_STRING = 5; // string

    // expression type
    static public final int CLASS_ARRAY = 0;
    static public final int CLASS_ARRAY_BLOCK = 1;
    static public final int CLASS_PTR = 2;
    static public final int CLASS_OTHER = 3;

    static public final String PARAM_ID_NUMBER_FORMAT = "NUMBER_FORMAT";

    /**
     * Top-level expressions in display order; addExpression always inserts before the last entry,
     * so the list must never be empty when an expression is added.
     */
    private ArrayList<Expression> expressions;

    enum ModelState {
        RESET, READY,
    };

    /**
     * Thread for maintaining the LE state
     */
    public class PollThread extends Thread {

        /**
         * Runs the model's update loop; its state is read and written only through the
         * synchronized getter and setter, so the GUI thread and the poll thread see a consistent
         * value.
         */
        private boolean traceOn = false;

        private final static int POLL_DELAY_MS = 200;

        public static final int POLLTHREAD_DISPOSED = 1;
        public static final int POLLTHREAD_DORMANT = 2;
        public static final int POLLTHREAD_AUTOUPDATE = 3;

        /**
         * Starts with no permits, so a dormant thread blocks in acquire() until setPollThreadState
         * moves it from DORMANT to AUTOUPDATE and releases a permit.
         */
        private Semaphore dormantSem = new Semaphore(0);
        private int state = POLLTHREAD_DORMANT;

        public PollThread() {
        }

        public synchronized int getPollThreadState() {
            return state;
        }

        /**
         * Only the change from DORMANT to AUTOUPDATE releases the semaphore, because only a
         * dormant thread waits on it. DISPOSED interrupts the thread so a pending sleep or acquire
         * ends at once. Setting the current state again does nothing.
         */
        public synchronized void setPollThreadState(int newState) {
            if (newState != state) {
                if (POLLTHREAD_DISPOSED == newState) {
                    state = newState;
                    interrupt();
                } else if (POLLTHREAD_AUTOUPDATE == newState) {
                    if (POLLTHREAD_DORMANT == state) {
                        state = newState;
                        dormantSem.release();
                    } else {
                        state = newState;
                    }
                } else if (POLLTHREAD_DORMANT == newState) {
                    state = newState;
                }
            }
        }

        @Override
        public void run() {
            // Local copy, read once per loop pass, that picks which branch runs; the inner
            // auto-update loop re-reads the live state after every poll.
            int state = 0;
            TRACE_OUT("LiveExpressions:PollThread:run");
            while (true) {
                try {
                    state = getPollThreadState();
                    if (POLLTHREAD_DISPOSED == state) {
                        TRACE_OUT("LiveExpressions:PollThread:run, DISPOSED");
                        break;
                    } else if (POLLTHREAD_AUTOUPDATE == state) {
                        TRACE_OUT("LiveExpressions:PollThread:run, AUTOUPDATE");
                        // Keeps polling until another state is set; a switch to DORMANT takes
                        // effect after at most one update and one 200 ms sleep.
                        while (POLLTHREAD_AUTOUPDATE == getPollThreadState()) {
                            update();
                            Thread.sleep(POLL_DELAY_MS);
                        }
                    } else if (POLLTHREAD_DORMANT == state) {
                        TRACE_OUT("LiveExpressions:PollThread:run, DORMANT");
                        dormantSem.acquire();
                    }
                } catch (InterruptedException e) {
                    TRACE_OUT("LiveExpressions:PollThread:run, interrupted.");
                    break;
                }
            }
        }

        private void TRACE_OUT(String msg) { // private method for tracing
            if (traceOn) {
                System.out.println(msg);
            }
        }
    }

    private int numberFormat = FORMAT_DEFAULT;

    private IGDBLiveDataService liveService;

    private ArrayList<ILiveExpressionsListener> listeners;

    private PollThread pollThread = null;
    ModelState modelState = ModelState.RESET;

    /**
     * The thread starts DORMANT, so nothing is polled until setAutoUpdate(true) is called.
     */
    public LiveExpressions() {

        expressions = new ArrayList<Expression>();
        ExpressionState.loadExpressions(expressions);

        List<String> params = ExpressionState.loadParams();

        // restore settings
        for (String param: params) {
            if (param.startsWith(PARAM_ID_NUMBER_FORMAT)) {
                String[] seg = param.split(EQUAL_SIGN);
                if (seg.length == 2) {
                    try {
                        numberFormat = Integer.parseInt(seg[1]);
                    } catch (NumberFormatException e) {
                        // malformed value - keep the current format
                    }
                }
            }
        }

        listeners = new ArrayList<ILiveExpressionsListener>();

        pollThread = new PollThread();
        pollThread.start();
    }

    public void setAutoUpdate(boolean autoUpdate) {
        if (autoUpdate == true) {
            pollThread.setPollThreadState(PollThread.POLLTHREAD_AUTOUPDATE);
        } else {
            pollThread.setPollThreadState(PollThread.POLLTHREAD_DORMANT);
        }
    }

    /**
     * Duplicates are ignored, so each listener gets one notification per event.
     */
    public void addExpressionListener(ILiveExpressionsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeExpressionListener(ILiveExpressionsListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setLiveService(IGDBLiveDataService liveService) {
        this.liveService = liveService;
    }

    /**
     * Maps a FORMAT_* id to the format name passed to setFormatVar. FORMAT_STRING and
     * FORMAT_DEFAULT both map to natural format, and any unknown id falls back to the lowercase
     * "natural".
     */
    private String getGdbFmt(int fmtId) {

        switch (fmtId) {
        case FORMAT_HEX:
            return "HEX.Format";
        case FORMAT_DEC:
            return "DECIMAL.Format";
        case FORMAT_OCTAL:
            return "OCTAL.Format";
        case FORMAT_BINARY:
            return "BINARY.Format";
        case FORMAT_STRING:
            return "NATURAL.Format";
        case FORMAT_DEFAULT:
            return "NATURAL.Format";
        }

        return "natural";
    }

    // public methods

    public ArrayList<Expression> getExpressions() {
        return expressions;
    }

    public int getSize() {
        return expressions.size();
    }

    /**
     * creates/inserts new expression
     * @param exprStr - expression string
     */
    public synchronized void createExpression(String exprStr) {
        if (exprStr != null) {
            if (!exprStr.isEmpty()) {
                Expression expr = evaluate(exprStr);
                if (expr != null) {
                    addExpression(expr);
                } else {
                    // evaluation failed - add unevaluated expression
                    addExpression(new Expression(exprStr, null));
                }
            }
        }
    }

    private synchronized void addExpression(Expression expr) {
        // Inserting at size() - 1 keeps the current last entry at the end of the list; with an
        // empty list the index would be -1. Listeners receive null here rather than a single
        // expression.
        expressions.add(expressions.size() - 1, expr);
        notifyExpressionUpdate(null);
    }

    /**
     * assigns new value to expression, which is editable
     * @param expr
     * @param gdbExpression
     * @return - true - success/false - failure
     */
    public synchronized boolean assignExpression(Expression expr, String gdbExpression) {

        boolean ret = false;

        // Only editable expressions are sent to gdb; true is returned only when the service
        // answered with a non-error assign result, and then the new value and a notification
        // follow.
        if (expr.isEditable()) {
            IGDBLiveDataService tmpService = getLiveService();
            if (tmpService != null) {
                MIVarAssignInfo info = tmpService.assignVar(expr.getGdbVarName(), gdbExpression);
                if (info != null && info.isError() == false) {
                    expr.setValue(info.getValue());
                    notifyExpressionUpdate(expr);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * removes expression and deletes its gdb variable
     * @param expr
     */
    public synchronized void removeExpression(Expression expr) {

        // Entries whose getExpression() is null are never removed here. The gdb variable is
        // deleted only for in-context expressions and only while a registered service is
        // available.
        if (expr != null && expr.getExpression() != null) {
            expressions.remove(expr);
            if (expr.inContext()) {
                IGDBLiveDataService tmpService = getLiveService();
                if (tmpService != null) {
                    tmpService.deleteVar(expr.getGdbVarName());
                }
            }
        }

    }

    public synchronized void removeAllExpressions() {

        Iterator<Expression> it = expressions.iterator();
        while (it.hasNext()) {
            Expression expr = it.next();
            // Only entries with a non-null expression string are removed, so entries without one
            // survive a clear and keep their place at the end.
            if (expr.getExpression() != null) {
                if (expr.inContext()) {
                    IGDBLiveDataService tmpService = getLiveService();
                    if (tmpService != null) {
                        tmpService.deleteVar(expr.getGdbVarName());
                    }
                }

                it.remove();
            }
        }

    }

    /**
     * Only marks the model and each expression for rebuilding; the gdb variables are recreated by
     * the next update() call.
     */
    public synchronized void reset() {
        modelState = ModelState.RESET;
        Iterator<Expression> it = expressions.iterator();
        while (it.hasNext()) {
            Expression expr = it.next();
            expr.reset();
        }
    }

    /**
     * Revaluates/reevaluates all expressions - if evaluation fails
     * creates "error expression"
     */
    private synchronized void reevaluate() {
        // revaluate
        ArrayList<Expression> tmpList = new ArrayList<Expression>(expressions);
        removeAllExpressions();
        for (Expression expr : tmpList) {
            String s = expr.getExpression();
            if (s != null) {
                createExpression(s);
            }
        }
    }

    /**
     * replaces the expression with a newly evaluated one
     * @param expr
     * @param newExprStr
     */
    public synchronized void reevaluate(Expression expr, String newExprStr) {
        Expression newExpr = evaluate(newExprStr);
        if (newExpr == null) {
            newExpr = new Expression(newExprStr, null);
        }
        // replace expression in the list
        int index = expressions.indexOf(expr);
        expressions.set(index, newExpr);
        if (expr.inContext()) {
            IGDBLiveDataService tmpService = getLiveService();
            if (tmpService != null) {
                tmpService.deleteVar(expr.getGdbVarName());
            }
        }

    }

    /**
     * The block shares its parent's gdb variable name and is labelled by its inclusive index
     * range, e.g. from 100 and to 199 give "[100..199]" with 100 children.
     */
    private synchronized ArrayBlock createArrayBlock(String blockExpr, Expression parent, int from,
            int to) {
        StringBuilder blockStr = new StringBuilder();
        blockStr.append("[").append(from).append("..").append(to).append("]");

        ArrayBlock arrBlock = new ArrayBlock(blockStr.toString(), parent, from, to);
        arrBlock.setGdbVarName(parent.getGdbVarName());
        arrBlock.setNumChildren(to - from + 1);
        return arrBlock;
    }

    /**
     * Expanding the tree asks for the expression children
     *
     * This method fires the time consumer operations creating new child expressions,
     * arrays with more than 100 elements are split into blocks
     *
     * @param parent
     */
    public synchronized void fetchChildren(Expression parent) {
        MIVarListChildrenInfo childInfo = null;

        // too big array - creating blocks
        if (parent instanceof ArrayExpression && parent.getNumChildren() > 100) {
            int nrChildren = parent.getNumChildren();
            // Example: 250 children give nrBlocks = 2, blocks [0..99] and [100..199], then rest =
            // 50 makes a final block [200..249].
            int nrBlocks = nrChildren / 100;

            int blockCtr;
            for (blockCtr = 0; blockCtr < nrBlocks; blockCtr++) {
                int from = blockCtr * 100;
                int to = from + 100 - 1;
                StringBuilder blockExpr = new StringBuilder();
                blockExpr.append("*((").append(parent.getExpression()).append(")+").append(from)
                        .append(")@100");

                ArrayBlock arrBlock = createArrayBlock(blockExpr.toString(), parent, from, to);
                parent.addChildExpression(arrBlock);
            }
            // rest
            int rest = nrChildren % 100;
            if (rest > 0) {
                int from = blockCtr * 100;
                int to = from + (rest - 1);
                StringBuilder blockExpr = new StringBuilder();
                blockExpr.append("*((").append(parent.getExpression()).append(")+").append(from)
                        .append(")@").append(rest);

                ArrayBlock arrBlock = createArrayBlock(blockExpr.toString(), parent, from, to);
                parent.addChildExpression(arrBlock);
            }

            return;
        }

        if (parent instanceof ArrayBlock) {
            IGDBLiveDataService tmpService = getLiveService();
            if (tmpService != null) {
                // The end index is passed as to + 1, e.g. 100 and 200 for block [100..199],
                // against the parent array's gdb variable.
                childInfo = tmpService.listVarChildren(
                        parent.getGdbVarName(), ((ArrayBlock) parent).getFromIndex(),
                        ((ArrayBlock) parent).getToIndex() + 1);
            }
        } else {
            IGDBLiveDataService tmpService = getLiveService();
            if (tmpService != null) {
                childInfo = tmpService.listVarChildren(parent.getGdbVarName(), 0, 0);
            }
        }
        if (childInfo != null) {
            MIVar[] miVars = childInfo.getMIVars();

            // Each gdb child becomes one Expression. Its name is built from the array's own
            // expression, or from the grandparent array for a block, so block children read like
            // "arr[150]" rather than just the index.
            for (MIVar miVar : miVars) {
                String name = EMPTY_STRING;
                if (parent instanceof ArrayExpression) {
                    name = parent.getExpression() + "[" + miVar.getExp() + "]";
                } else if (parent instanceof ArrayBlock) {
                    name = parent.getParent().getExpression() + "[" + miVar.getExp() + "]";
                } else {
                    name = miVar.getExp();
                }

                String typeStr = miVar.getType();
                int typeId = checkType(typeStr);

                Expression childExpression;
                // A child whose type matches the array pattern becomes an ArrayExpression so that
                // it can be split into blocks when expanded.
                if (typeId == CLASS_ARRAY) {
                    childExpression = new ArrayExpression(name, parent);
                } else {
                    childExpression = new Expression(name, parent);
                }

                // variable evaluation timed consuming, but we need a value
                // of  non array element in any case
                String val = null;
                IGDBLiveDataService tmpService = getLiveService();
                if (tmpService != null) {
                    val = tmpService.evaluateVarExpression(miVar.getVarName());
                    // Editability is queried only when a value could be evaluated; a child with no
                    // value keeps the editable setting it was created with.
                    if (val != null) {
                        childExpression.setValue(val);
                        MIVarShowAttributesInfo varAttributes =
                                tmpService.showVarAttributes(miVar.getVarName());
                        boolean editable = false;
                        if (varAttributes != null) {
                            editable = varAttributes.isEditable();
                        }
                        childExpression.setEditable(editable);

                    } else {
                        childExpression.setValue(EMPTY_STRING);
                    }

                    // time consumer
                    MIVarInfoPathExpressionInfo pathInfo =
                            tmpService.infoVarPathExpression(miVar.getVarName());
                    // The full path expression is what addressLookup takes the address of, so
                    // without it the child's address stays empty.
                    if (pathInfo != null) {
                        childExpression.setGdbPathExpression(pathInfo.getFullExpression());
                        resolveAddress(childExpression);
                    } else {
                        childExpression.setAddress(EMPTY_STRING);
                    }
                }

                childExpression.setGdbVarName(miVar.getVarName());
                // Children inherit a non-default number format here, because setNumberFormat only
                // reformats top-level expressions.
                if (numberFormat != FORMAT_DEFAULT) {
                    changeNumberFormat(childExpression);
                }

                childExpression.setType(miVar.getType());
                childExpression.setNumChildren(miVar.getNumChild());

                parent.addChildExpression(childExpression);
            }
        }
    }

    /**
     * Example: gdb answers "4096", Long.decode gives 4096 and the address becomes "0x1000".
     * Children are visited only when the parent's lookup succeeds, and every success notifies
     * listeners.
     */
    private void resolveAddress(Expression expr) {
        Long address = addressLookup(expr.getGdbPathExpression());
        if (address != null) {
            expr.setAddress("0x" + Long.toHexString(address));
            notifyExpressionUpdate(expr);
            // recursion
            for (Expression e : expr.getExpressions()) {
                resolveAddress(e);
            }
        } else {
            expr.setAddress(EMPTY_STRING);
        }
    }

    // expression lookup
    private Long addressLookup(String expression) {

        // help by identification of addresses is gdb expression: (unsigned long)&ExpressionName
        IGDBLiveDataService tmpService = getLiveService();
        if (tmpService != null) {
            String address =
                    tmpService.evaluateExpression("(unsigned long)&" + expression);
            if (address != null && !address.isEmpty()) {
                try {
                    // Long.decode accepts both "0x..." hex and plain decimal answers; anything
                    // else yields null and an empty address.
                    return Long.decode(address);
                } catch (NumberFormatException e) {
                    // not a number - nothing
                }
            }
        }

        return null;
    }

    /**
     * update method of liveExpression model
     */
    public synchronized void update() {

        if (modelState == ModelState.RESET) {
            reevaluate();
            modelState = ModelState.READY;
        } else if (modelState == ModelState.READY) {

            // Taken as a snapshot, so the expressions are iterated from a separate list rather
            // than from the field itself.
            ArrayList<Expression> inContextList = getInContext();

            if (inContextList.size() > 0) {

                Iterator<Expression> it = inContextList.iterator();

                while (it.hasNext()) {

                    Expression expr = it.next();

                    IGDBLiveDataService tmpService = getLiveService();
                    if (tmpService != null) {
                        MIVarUpdateInfo updateInfo = tmpService.updateVar(expr.getGdbVarName());
                        updateExpression(expr, updateInfo);
                    }
                }
            }
        }
    }

    /**
     * One updateVar answer can report changes for the root or any of its children, so each change
     * is matched by gdb variable name within expr's tree. Changes with no match are dropped.
     */
    private void updateExpression(Expression expr, MIVarUpdateInfo updateInfo) {

        if (updateInfo != null) {
            MIVarChange[] changes = updateInfo.getMIVarChanges();

            for (MIVarChange change : changes) {
                // find changed expression - it could be expression or child
                Expression changedExpr = expr.findExpression(change.getVarName());
                if (changedExpr != null) {
                    changedExpr.setValue(change.getValue());
                    notifyExpressionUpdate(changedExpr);
                }
            }

            // check expression address with model frozen
            if (pollThread.getPollThreadState() == PollThread.POLLTHREAD_DORMANT) {
                if (expr != null) {
                    resolveAddress(expr);
                }
            }
        }
    }

    /**
     * disposing model - save settings
     */
    public synchronized void dispose() {
        pollThread.setPollThreadState(PollThread.POLLTHREAD_DISPOSED);
        ExpressionState.saveExpressions(expressions);
        ArrayList<String> params = new ArrayList<String>();
        params.add(new StringBuilder().append(PARAM_ID_NUMBER_FORMAT).append(EQUAL_SIGN)
                .append(numberFormat).toString());
        ExpressionState.saveParams(params);
    }

    /**
     * checks type and returns integer identifier
     * @param type
     * @return integer id
     */
    public static int checkType(String type) {

        if (type != null) {
            Pattern arrayPattern = Pattern.compile(".+\\[\\d+\\]");
            if (arrayPattern.matcher(type).find()) {
                return CLASS_ARRAY;
            }
            Pattern ptrPattern = Pattern.compile(".+\\*+");
            if (ptrPattern.matcher(type).find()) {
                return CLASS_PTR;
            }
        }

        return CLASS_OTHER;
    }

    /**
     * Runs on the calling thread, which may be the poll thread; a null argument is sent after an
     * insertion.
     */
    private void notifyExpressionUpdate(Expression expr) {

        for (ILiveExpressionsListener listener : listeners) {
            listener.expressionUpdate(expr);
        }
    }

    private ArrayList<Expression> getInContext() {

        ArrayList<Expression> inContextList = new ArrayList<Expression>();
        Iterator<Expression> it = expressions.iterator();
        while (it.hasNext()) {
            Expression expr = it.next();
            if (expr.inContext()) {
                inContextList.add(expr);
            }
        }
        return inContextList;
    }

    /**
     * KEEP THAT synchronized !!
     * Method is used from two threads:
     * GUI and update
     * @param expr
     * @return expression or null
     */
    private synchronized Expression evaluate(String expr) {

        if (expr != null) {

            if (!expr.isEmpty()) {

                MIVarCreateInfo varInfo = null;

                IGDBLiveDataService tmpService = getLiveService();
                if (tmpService != null) {
                    varInfo = tmpService.createVar(expr);
                    if (varInfo != null) {

                        // expression
                        Expression expression;

                        String typeStr = varInfo.getType();
                        int typeId = checkType(typeStr);
                        if (typeId == CLASS_ARRAY) {
                            expression = new ArrayExpression(expr, null);
                            expression.setValue(varInfo.getValue());
                        } else {
                            expression = new Expression(expr, null);
                            expression.setValue(varInfo.getValue());
                        }

                        expression.setType(varInfo.getType());
                        expression.setGdbVarName(varInfo.getName());
                        expression.setNumChildren(varInfo.getNumChildren());
                        // For a top-level expression the path used for the address lookup is the
                        // user's string itself.
                        expression.setGdbPathExpression(expr);

                        MIVarShowAttributesInfo varAttributes =
                                tmpService.showVarAttributes(varInfo.getName());

                        boolean editable = false;
                        if (varAttributes != null) {
                            editable = varAttributes.isEditable();
                        }
                        expression.setEditable(editable);

                        if (numberFormat != FORMAT_DEFAULT) {
                            changeNumberFormat(expression);
                        }

                        resolveAddress(expression);

                        return expression;
                    }
                }
            }
        }

        // error
        return null;

    }

    /**
     * Returns null when no service is set or it is not registered, and every caller then skips its
     * gdb work instead of failing.
     */
    private IGDBLiveDataService getLiveService() {
        if (liveService != null) {
            if (liveService.isRegistered()) {
                return liveService;
            }
        }
        return null;
    }

    // Format related
    public synchronized void setNumberFormat(int numberFormat) {
        this.numberFormat = numberFormat;
        changeNumberFormat(expressions);
    }

    public synchronized void changeNumberFormat(ArrayList<Expression> list) {
        Iterator<Expression> it = list.iterator();
        while (it.hasNext()) {
            Expression expr = it.next();
            changeNumberFormat(expr);
        }
    }

    public int getNumberFormat() {
        return numberFormat;
    }

    /**
     * number format manipulation
     * @param expr - expression to change the format
     */
    private synchronized void changeNumberFormat(Expression expr) {
        String gdbFmt = getGdbFmt(numberFormat);

        IGDBLiveDataService tmpService = getLiveService();
        if (tmpService != null) {
            MIVarSetFormatInfo formatInfo =
                    tmpService.setFormatVar(expr.getGdbVarName(), gdbFmt);
            if (formatInfo != null) {
                expr.setValue(formatInfo.getValue());
                notifyExpressionUpdate(expr);
            }
        }
    }
}
