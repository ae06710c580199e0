/*
 * Subclass that findChild treats as an array, resolving large ones by numeric index.
 */
package com.st.stm32cube.ide.mcu.livewatch;

public class ArrayExpression extends Expression {

	public ArrayExpression(String expression, Expression parent) {
		super(expression, parent);

	}

}
