/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The reply to -var-assign: the new value, or an error. */
public class MIVarAssignInfo {

	private final boolean error;
	private final String value;

	public MIVarAssignInfo(boolean error, String value) {
		this.error = error;
		this.value = value;
	}

	public boolean isError() {
		return error;
	}

	public String getValue() {
		return value;
	}
}
