/*
 * Models one node in a tree of watched debugger expressions: its text, GDB variable name and path
 * expression, type, value, address, reported child count, editable flag, parent link and child
 * list, all filled in through setters. findExpression resolves a dotted GDB path by walking down
 * from this node one segment at a time through findChild. findChild matches children by full GDB
 * name, except for an ArrayExpression with over 100 children, whose children are blocks of 100
 * indexed by the path's last number.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import java.util.ArrayList;
import java.util.Iterator;

public class Expression {

	private static final String PATH_SEPARATOR = ".";

	private static final String EMPTY_STRING = "";

	// Text of this expression
	private String expression;
	private Expression parent;

	/**
	 * Empty until the node is bound to a GDB variable; inContext and findExpression both depend on
	 * it.
	 */
	private String gdbVarName = EMPTY_STRING;

	// Expression's type
	private String type = EMPTY_STRING;
	private String gdbPathExpression;

	// Expression's value
	private String value = EMPTY_STRING;

	// Expression's address, if any
	private String address = EMPTY_STRING;

	// Number of children of this expression
	private int nrChildren = 0;

	/**
	 * Loaded children are kept apart from nrChildren, so isComplex can report true while this list
	 * is still empty.
	 */
	private ArrayList<Expression> children = new ArrayList<>();

	// Whether this expression may be edited
	private boolean editable;

	public Expression(String expression, Expression parent) {
		this.expression = expression;
		this.parent = parent;
	}

	public boolean isComplex() {
		if (nrChildren > 0) {
			return true;
		}

		return false;
	}

	public String getExpression() {
		return expression;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setNumChildren(int nrChildren) {
		this.nrChildren = nrChildren;
	}

	public int getNumChildren() {
		return nrChildren;
	}

	public ArrayList<Expression> getExpressions() {
		return children;
	}

	public Expression getParent() {
		return parent;
	}

	public String getGdbVarName() {
		return gdbVarName;
	}

	public void setGdbVarName(String gdbVarName) {
		this.gdbVarName = gdbVarName;
	}

	public void addChildExpression(Expression childExpr) {
		this.children.add(childExpr);
	}

	public String getGdbPathExpression() {
		return gdbPathExpression;
	}

	public void setGdbPathExpression(String gdbPathExpression) {
		this.gdbPathExpression = gdbPathExpression;
	}

	/**
	 * Clears the parent link, GDB data and children but keeps the text, editable flag and GDB path
	 * expression.
	 */
	public void reset() {
		this.parent = null;
		this.gdbVarName = EMPTY_STRING;
		this.type = EMPTY_STRING;
		this.value = EMPTY_STRING;
		this.address = EMPTY_STRING;
		this.nrChildren = 0;
		this.children.clear();
	}

	public boolean inContext() {
		return (!gdbVarName.isEmpty());
	}

	private Expression findChild(Expression expr, String childName) {

		// large arrays are split into blocks of 100 elements
		if ((expr instanceof ArrayExpression) && (expr.getNumChildren() > 100)) {
			String[] segs = childName.split("\\.");
			String indexStr = segs[segs.length - 1];
			try {
				int index = Integer.parseInt(indexStr);
				// For example, index 250 gives block 2 and position 50 within that block.
				int blockNr = index / 100;
				if (blockNr < 0 || blockNr >= expr.getExpressions().size()) {
					return null;
				}
				Expression arrBlock = expr.getExpressions().get(blockNr);
				int blockIndex = index % 100;
				if (blockIndex < 0 || blockIndex >= arrBlock.getExpressions().size()) {
					return null;
				}
				return arrBlock.getExpressions().get(blockIndex);
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			// Otherwise a linear scan compares each child's full GDB name, such as var1.x, to the
			// accumulated name.
			for (Iterator<Expression> it = expr.getExpressions().iterator(); it.hasNext();) {
				Expression tmp = it.next();
				if (tmp.getGdbVarName().equals(childName)) {
					return tmp;
				}
			}
			return null;
		}
	}

	public Expression findExpression(String path) {
		Expression found = null;
		// With an empty gdbVarName, any non-empty path takes the startsWith branch below.
		if (path.equals(this.gdbVarName)) {
			found = this;
		} else if (path.startsWith(this.gdbVarName)) {

			found = this;
			// For path var1.a.b the segments are var1, a and b. Each pass appends one segment,
			// looking up var1.a and then var1.a.b, and trims path after its first dot until no dot
			// remains.
			String[] pathSeg = path.split("\\.");
			int pathSegCtr = 1;
			String name = pathSeg[0];
			while (path.contains(PATH_SEPARATOR)) {

				name += "." + pathSeg[pathSegCtr];

				found = findChild(found, name);
				if (found == null) {
					break;
				}

				path = path.substring(path.indexOf(PATH_SEPARATOR) + 1);
				pathSegCtr++;

			}

		}
		return found;
	}

}
