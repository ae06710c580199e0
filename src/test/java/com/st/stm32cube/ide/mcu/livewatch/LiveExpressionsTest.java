/*
 * Drives the live expressions model against a SimulatedLiveDataService and checks each user action
 * (add, change, value edit, expand, live update, number format, remove) against the target's
 * memory. Each test gets a fresh model and target, whose memory starts as its constructor writes
 * it: counter 0 at 0x20000000, speed 42 at 0x20000004, pos {3, -4} at 0x20000008, samples[i] = i
 * from 0x20000010 and p_speed holding speed's address. Every list ends with a placeholder row
 * whose expression is null.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.st.stm32cube.ide.mcu.debug.launch.livedata.SimulatedLiveDataService;

/** The model in a live debug session on the simulated target. */
class LiveExpressionsTest {

	/**
	 * The target's clock starts ticking at construction but changes memory only while resumed,
	 * which no test here does, so values move only through poke.
	 */
	private final SimulatedLiveDataService target = new SimulatedLiveDataService();
	private final LiveExpressions model = new LiveExpressions();

	@BeforeEach
	void startSession() {
		// The service is set and update called before any row exists, so every row is evaluated
		// against the live target from the start.
		model.setLiveService(target);
		model.update();
	}

	@AfterEach
	void endSession() {
		// Terminate also cancels the target's clock thread, so none outlives its test.
		model.dispose();
		target.terminate();
	}

	private Expression row(int index) {
		return model.getExpressions().get(index);
	}

	/** Writes the target's memory, as its firmware would. */
	private void poke(String path, String value) {
		// createVar resolves the path to a fresh variable object and assignVar writes the decoded
		// number into its word; a refused write fails the test here rather than later.
		assertFalse(target.assignVar(target.createVar(path).getName(), value).isError());
	}

	@Test
	void addEvaluatesNewRowsBeforeThePlaceholder() {
		// nosuch names no global yet still becomes a row, out of context, while the empty text
		// adds nothing, which gives counter, nosuch and the placeholder: three rows.
		model.createExpression("counter");
		model.createExpression("nosuch");
		model.createExpression("");

		assertEquals(3, model.getSize());
		assertEquals("unsigned int", row(0).getType());
		assertEquals("0", row(0).getValue());
		assertEquals("0x20000000", row(0).getAddress());
		assertEquals("nosuch", row(1).getExpression());
		assertFalse(row(1).inContext());
		assertNull(row(2).getExpression());

		// Once terminated the service is no longer registered; the typed text must still be kept
		// as a row, out of context.
		target.terminate();
		model.createExpression("speed");
		assertEquals("speed", row(2).getExpression());
		assertFalse(row(2).inContext());
	}

	@Test
	void changeEvaluatesTheNewTextAndDeletesTheOldVariable() {
		model.createExpression("counter");
		Expression old = row(0);

		// Besides the new text and value, the old variable object must be deleted, which shows as
		// evaluateVarExpression giving null for its name.
		model.reevaluate(old, "speed");

		assertEquals("speed", row(0).getExpression());
		assertEquals("42", row(0).getValue());
		assertNull(target.evaluateVarExpression(old.getGdbVarName()));
	}

	@Test
	void editValueWritesTheTargetUnlessRefused() {
		model.createExpression("speed");
		model.createExpression("pos");
		Expression speed = row(0);

		// 0x10 is decoded as 16 and read back in natural format; fast is no number and pos is a
		// struct, so the target refuses both and speed keeps 16.
		assertTrue(model.assignExpression(speed, "0x10"));
		assertEquals("16", speed.getValue());
		assertFalse(model.assignExpression(speed, "fast"));
		assertEquals("16", speed.getValue());
		assertFalse(model.assignExpression(row(1), "1"));

		// *p_speed reads speed's own word, so a row added afterwards sees the written 16.
		model.createExpression("*p_speed");
		assertEquals("16", row(2).getValue());
	}

	@Test
	void expandListsStructPointerAndArrayBlockChildren() {
		model.createExpression("pos");
		model.createExpression("p_speed");
		model.createExpression("samples");

		// pos starts at 0x20000008 and y is its second int, so y lies at 0x20000008 + 4 =
		// 0x2000000c and holds the -4 written at start.
		model.fetchChildren(row(0));
		Expression y = row(0).getExpressions().get(1);
		assertEquals("y", y.getExpression());
		assertEquals("int", y.getType());
		assertEquals("-4", y.getValue());
		assertEquals("0x2000000c", y.getAddress());

		// A pointer's only child is its dereference, listed by the full text *p_speed and lying at
		// speed's address.
		model.fetchChildren(row(1));
		Expression pointee = row(1).getExpressions().get(0);
		assertEquals("*p_speed", pointee.getExpression());
		assertEquals("42", pointee.getValue());
		assertEquals("0x20000004", pointee.getAddress());

		Expression samples = row(2);
		// 150 elements split into blocks of at most 100, [0..99] and [100..149]; expanding the
		// second lists its 50 elements.
		model.fetchChildren(samples);
		assertEquals(2, samples.getExpressions().size());
		assertEquals("[0..99]", samples.getExpressions().get(0).getExpression());
		Expression block = samples.getExpressions().get(1);
		assertEquals("[100..149]", block.getExpression());
		model.fetchChildren(block);
		assertEquals(50, block.getExpressions().size());
		// Element 20 of the second block is samples[120], holding 120 at 0x20000000 + 16 + 4 * 120
		// = 0x200001f0.
		Expression element = block.getExpressions().get(20);
		assertEquals("samples[120]", element.getExpression());
		assertEquals("120", element.getValue());
		assertEquals("0x200001f0", element.getAddress());
	}

	@Test
	void liveUpdateRefreshesChildrenAndSuspendResolvesAddresses() throws InterruptedException {
		model.createExpression("pos");
		model.createExpression("samples");
		model.createExpression("p_speed");
		model.fetchChildren(row(0));
		model.fetchChildren(row(1));
		Expression block = row(1).getExpressions().get(1);
		model.fetchChildren(block);
		model.fetchChildren(row(2));

		// The refresh after auto update comes asynchronously, so the loop polls up to 50 times 100
		// ms for the poked -1 to reach the expanded element before asserting.
		model.setAutoUpdate(true);
		poke("pos.x", "5");
		poke("samples[120]", "-1");
		for (int i = 0; i < 50 && !"-1".equals(block.getExpressions().get(20).getValue()); i++) {
			Thread.sleep(100);
		}
		assertEquals("-1", block.getExpressions().get(20).getValue());
		assertEquals("5", row(0).getExpressions().get(0).getValue());

		model.setAutoUpdate(false);
		// With auto update off, pointing p_speed at counter's word and calling update must move
		// the pointee row to counter's address 0x20000000.
		poke("p_speed", "0x20000000");
		model.update();
		assertEquals("0x20000000", row(2).getExpressions().get(0).getAddress());
	}

	@Test
	void numberFormatAppliesToTopLevelRowsAndExpandedChildren() {
		model.createExpression("speed");
		model.createExpression("pos");

		// 42 reads as 0x2a in hex, the expanded y of -4 as its 32-bit pattern 0xfffffffc, and a
		// row added after switching to octal shows 42 as 052, so the format reaches new rows too.
		model.setNumberFormat(LiveExpressions.FORMAT_HEX);
		assertEquals("0x2a", row(0).getValue());

		model.fetchChildren(row(1));
		assertEquals("0xfffffffc", row(1).getExpressions().get(1).getValue());

		model.setNumberFormat(LiveExpressions.FORMAT_OCTAL);
		model.createExpression("speed");
		assertEquals("052", row(2).getValue());
	}

	@Test
	void removeDeletesTheRowAndItsVariable() {
		model.createExpression("speed");
		Expression speed = row(0);

		model.removeExpression(speed);
		// After the first remove, row 0 is the placeholder; removing it must leave it in place, so
		// one row remains.
		model.removeExpression(row(0));

		assertEquals(1, model.getSize());
		assertNull(row(0).getExpression());
		assertNull(target.evaluateVarExpression(speed.getGdbVarName()));
	}

	@Test
	void removeAllKeepsOnlyThePlaceholder() {
		model.createExpression("speed");
		model.createExpression("nosuch");
		Expression speed = row(0);

		// nosuch never got a variable object, so removing all must pass over it while still
		// deleting speed's.
		model.removeAllExpressions();

		assertEquals(1, model.getSize());
		assertNull(row(0).getExpression());
		assertNull(target.evaluateVarExpression(speed.getGdbVarName()));
	}
}
