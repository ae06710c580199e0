package com.st.stm32cube.ide.mcu.livewatch;

/**
 * Receives each expression after its debugger values have been refreshed.
 */
public interface ILiveExpressionsListener {

	// Called when an expression gets updated
	void expressionUpdate(Expression expr);

}
