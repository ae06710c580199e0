/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The reply to -var-set-format: the value in the new format. */
public class MIVarSetFormatInfo {

	private final String value;

	public MIVarSetFormatInfo(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
