/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The reply to -var-list-children. */
public class MIVarListChildrenInfo {

	private final MIVar[] vars;

	public MIVarListChildrenInfo(MIVar[] vars) {
		this.vars = vars;
	}

	public MIVar[] getMIVars() {
		return vars;
	}
}
