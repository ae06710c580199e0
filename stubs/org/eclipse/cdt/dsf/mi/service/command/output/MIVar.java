/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** One gdb variable object, as listed by -var-list-children. */
public class MIVar {

	private final String varName;
	private final String exp;
	private final int numChild;
	private final String type;

	public MIVar(String varName, String exp, int numChild, String type) {
		this.varName = varName;
		this.exp = exp;
		this.numChild = numChild;
		this.type = type;
	}

	public String getVarName() {
		return varName;
	}

	public String getExp() {
		return exp;
	}

	public int getNumChild() {
		return numChild;
	}

	public String getType() {
		return type;
	}
}
