/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The reply to -var-update: the variable objects whose value changed. */
public class MIVarUpdateInfo {

	private final MIVarChange[] changes;

	public MIVarUpdateInfo(MIVarChange[] changes) {
		this.changes = changes;
	}

	public MIVarChange[] getMIVarChanges() {
		return changes;
	}
}
