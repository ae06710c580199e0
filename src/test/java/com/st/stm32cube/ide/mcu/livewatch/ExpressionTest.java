/*
 * Checks, with no debug session, how an expression tree maps gdb variable object names back to its
 * nodes, including arrays split into blocks that share the array's name, and how
 * LiveExpressions.checkType sorts gdb type strings into array, pointer and other.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ExpressionTest {

	@Test
	void findExpressionMapsGdbNamesThroughArrayBlocks() {
		ArrayExpression array = new ArrayExpression("buf", null);
		array.setGdbVarName("var3");
		array.setNumChildren(200);
		for (int from = 0; from < 200; from += 100) {
			// Both blocks, 0..99 and 100..199, reuse the array's gdb name var3 instead of having
			// their own, so element names are looked up by index.
			ArrayBlock block = new ArrayBlock("[" + from + ".." + (from + 99) + "]", array, from, from + 99);
			block.setGdbVarName("var3");
			array.addChildExpression(block);
		}
		Expression lastBlock = array.getExpressions().get(1);
		for (int i = 100; i < 200; i++) {
			Expression element = new Expression("buf[" + i + "]", lastBlock);
			element.setGdbVarName("var3." + i);
			lastBlock.addChildExpression(element);
		}

		assertSame(array, array.findExpression("var3"));
		// var3.150 carries index 150, which lies in the block starting at 100, so the match is
		// that block's element 150 - 100 = 50.
		assertSame(lastBlock.getExpressions().get(50), array.findExpression("var3.150"));
		// the first block is not expanded, the index lies past the blocks, or is no index
		assertNull(array.findExpression("var3.20"));
		assertNull(array.findExpression("var3.250"));
		assertNull(array.findExpression("var3.x"));
	}

	@Test
	void findExpressionWalksNamedChildren() {
		Expression pos = new Expression("pos", null);
		pos.setGdbVarName("var1");
		Expression x = new Expression("x", pos);
		x.setGdbVarName("var1.x");
		pos.addChildExpression(x);

		assertSame(x, pos.findExpression("var1.x"));
		assertNull(pos.findExpression("var1.z"));
	}

	@Test
	void checkTypeTellsArraysPointersAndOthers() {
		// A trailing bracket makes an array even when the element type is a pointer; a null type
		// string is classed as other.
		assertEquals(LiveExpressions.CLASS_ARRAY, LiveExpressions.checkType("int [150]"));
		assertEquals(LiveExpressions.CLASS_ARRAY, LiveExpressions.checkType("int *[4]"));
		assertEquals(LiveExpressions.CLASS_PTR, LiveExpressions.checkType("char **"));
		assertEquals(LiveExpressions.CLASS_OTHER, LiveExpressions.checkType("struct point"));
		assertEquals(LiveExpressions.CLASS_OTHER, LiveExpressions.checkType(null));
	}
}
