/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A variable object whose value changed, as reported by -var-update. */
public class MIVarChange {

	private final String varName;
	private final String value;

	public MIVarChange(String varName, String value) {
		this.varName = varName;
		this.value = value;
	}

	public String getVarName() {
		return varName;
	}

	public String getValue() {
		return value;
	}
}
