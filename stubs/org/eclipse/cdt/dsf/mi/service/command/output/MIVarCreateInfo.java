/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The reply to -var-create. */
public class MIVarCreateInfo {

	private final String name;
	private final String type;
	private final int numChildren;
	private final String value;

	public MIVarCreateInfo(String name, String type, int numChildren, String value) {
		this.name = name;
		this.type = type;
		this.numChildren = numChildren;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getNumChildren() {
		return numChildren;
	}

	public String getValue() {
		return value;
	}
}
