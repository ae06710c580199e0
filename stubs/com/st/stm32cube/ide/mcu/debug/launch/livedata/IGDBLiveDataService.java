/*
 * Stand-in for the IDE's live data service interface (the IDE's debug plug-ins can't be had
 * here): a debug session registers it and it reads the target's variables through gdb/MI
 * variable objects while the target runs. Only the members the Live Expressions model calls.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;

/** Live access to the target's variables while a debug session runs. */
public interface IGDBLiveDataService {

	/** Whether the service is still registered by its debug session. */
	boolean isRegistered();

	/** Creates a variable object for the expression; null when it can't be evaluated. */
	MIVarCreateInfo createVar(String expression);

	/** Deletes the variable object and its children. */
	void deleteVar(String name);

	/** The variable object and its children whose value changed; null for an unknown name. */
	MIVarUpdateInfo updateVar(String name);

	/** Assigns the value of the expression to the variable object. */
	MIVarAssignInfo assignVar(String name, String expression);

	/** Children [from, to) of the variable object; all of them when to <= from. */
	MIVarListChildrenInfo listVarChildren(String name, int from, int to);

	/** The current value of the variable object. */
	String evaluateVarExpression(String name);

	MIVarShowAttributesInfo showVarAttributes(String name);

	MIVarInfoPathExpressionInfo infoVarPathExpression(String name);

	/** Evaluates a gdb expression; null when it can't. */
	String evaluateExpression(String expression);

	/** Sets the display format of the variable object and returns its value in it. */
	MIVarSetFormatInfo setFormatVar(String name, String format);
}
