/*
 * Stand-in for the CDT type of the same name (CDT is served by no registry here): a plain value
 * holder for one gdb/MI reply, with only the members the Live Expressions model calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The reply to -var-info-path-expression: the full expression of a variable object. */
public class MIVarInfoPathExpressionInfo {

	private final String fullExpression;

	public MIVarInfoPathExpressionInfo(String fullExpression) {
		this.fullExpression = fullExpression;
	}

	public String getFullExpression() {
		return fullExpression;
	}
}
