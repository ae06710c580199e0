package com.st.stm32cube.ide.mcu.livewatch;

/**
 * One block of at most 100 elements of a large array. It shares the array's gdb variable and
 * only narrows the index range to [from..to].
 */
public class ArrayBlock extends Expression {

	/**
	 * Both bounds are inclusive element indices of the whole array, as in [100..149] for 50
	 * elements.
	 */
	private int fromIndex;
	private int toIndex;

	public ArrayBlock(String expression, Expression parent, int from, int to) {
		super(expression, parent);
		this.fromIndex = from;
		this.toIndex = to;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public int getToIndex() {
		return toIndex;
	}

}
