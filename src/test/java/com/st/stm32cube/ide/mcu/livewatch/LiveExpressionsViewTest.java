/*
 * Opens the view through IdeHost in an SWT display, with its saved state written beforehand as
 * files under a temporary workspace, and checks the columns, toolbar and number format menu, how
 * rows follow the debug session, and that the list and format survive a restart. The model's
 * changes reach the tree through work posted to the display, so each step that changes the model
 * is followed by flush before the tree is read.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.IdeHost;

/** The view as the host opens it, in a display. */
class LiveExpressionsViewTest {

	// the runtime keeps the first instance location for the whole run
	@TempDir
	static Path workspace;

	/**
	 * SWT lets only the display's own thread touch its widgets and read its events, so the tests
	 * run on the thread that creates it.
	 */
	private final Display display = Display.getDefault();
	private IdeHost host;
	private LiveExpressionsView view;

	/** Starts the host with the given saved list and number format. */
	private void open(String savedExpressions, int numberFormat) throws Exception {
		// The plug-in's state folder; saved_expr.dat holds one expression per line and params.dat
		// a NUMBER_FORMAT line, which the view is expected to load when it opens.
		Path state = workspace.resolve(".metadata/.plugins/com.st.stm32cube.ide.mcu.livewatch");
		Files.createDirectories(state);
		Files.writeString(state.resolve("saved_expr.dat"), savedExpressions);
		Files.writeString(state.resolve("params.dat"), "NUMBER_FORMAT=" + numberFormat + "\n");
		open();
	}

	private void open() throws Exception {
		host = new IdeHost();
		host.startPlugin(workspace.toFile());
		view = host.openView(display);
		flush();
	}

	@AfterEach
	void close() throws Exception {
		// host is null when a test failed before opening, and reset after closing so the restart
		// test's own close and this one never close the same host twice.
		if (host != null) {
			host.close();
			host = null;
		}
	}

	private void flush() {
		// readAndDispatch returns false once no event or posted runnable waits, so the loop ends
		// without blocking.
		while (display.readAndDispatch()) {
			// run what the model posted
		}
	}

	private TreeItem row(int index) {
		return view.getViewer().getTree().getItem(index);
	}

	private IActionBars bars() {
		return view.getViewSite().getActionBars();
	}

	/**
	 * Toolbar items by position: 0 is Remove and 1 is Remove all, as the first test checks.
	 */
	private IAction toolbarAction(int index) {
		return ((ActionContributionItem) bars().getToolBarManager().getItems()[index]).getAction();
	}

	/**
	 * The number format menu's items are ordered by the FORMAT_ constants, so a format is also its
	 * item's index.
	 */
	private IAction formatAction(int type) {
		IMenuManager menu = (IMenuManager) bars().getMenuManager().find("number_format_menu_id");
		IContributionItem item = menu.getItems()[type];
		return ((ActionContributionItem) item).getAction();
	}

	@Test
	void opensWithTheSavedListAndFormat() throws Exception {
		open("speed\npos\n", LiveExpressions.FORMAT_HEX);

		Tree tree = view.getViewer().getTree();
		assertEquals("Expression", tree.getColumn(0).getText());
		assertEquals("Address", tree.getColumn(3).getText());
		assertEquals("speed", row(0).getText(0));
		assertEquals("pos", row(1).getText(0));
		assertEquals("Add new expression", row(2).getText(0));
		// The placeholder, always the last row, is told apart by italic text and an icon.
		assertTrue((row(2).getFont(0).getFontData()[0].getStyle() & SWT.ITALIC) != 0);
		assertNotNull(row(2).getImage(0));
		assertEquals("Remove", toolbarAction(0).getText());
		assertEquals("Remove all", toolbarAction(1).getText());
		assertNotNull(toolbarAction(1).getImageDescriptor());
		assertTrue(formatAction(LiveExpressions.FORMAT_HEX).isChecked());
		assertFalse(formatAction(LiveExpressions.FORMAT_DEFAULT).isChecked());
	}

	@Test
	void followsTheDebugSession() throws Exception {
		open("speed\n", LiveExpressions.FORMAT_DEFAULT);

		// Column 2 shows the value and column 3 the address: speed's 42 at its word 0x20000004.
		host.debug(true);
		flush();
		assertEquals("42", row(0).getText(2));
		assertEquals("0x20000004", row(0).getText(3));
		assertTrue(formatAction(LiveExpressions.FORMAT_HEX).isEnabled());

		// With debug off but the session not ended, both columns show the not-available message;
		// after terminate they turn empty and the format actions are disabled.
		host.debug(false);
		flush();
		assertEquals(Messages.ValueColumnLabelProvider_featureNotAvailable, row(0).getText(2));
		assertEquals(Messages.ValueColumnLabelProvider_featureNotAvailable, row(0).getText(3));

		host.terminate();
		flush();
		assertEquals("", row(0).getText(2));
		assertEquals("", row(0).getText(3));
		assertFalse(formatAction(LiveExpressions.FORMAT_HEX).isEnabled());
	}

	@Test
	void removeTakesTheSelectedTopLevelRowOnly() throws Exception {
		open("pos\nspeed\n", LiveExpressions.FORMAT_DEFAULT);
		host.debug(true);
		flush();
		Expression pos = view.getDataModel().getExpressions().get(0);
		// Expanding pos creates items for its children, so one of them can be selected.
		view.getViewer().expandToLevel(pos, 1);
		IAction remove = toolbarAction(0);

		// A child of pos and the placeholder at index 2 must both leave Remove disabled; only a
		// top-level expression enables it. evaluateActions is called by hand after each selection
		// change.
		view.getViewer().setSelection(new StructuredSelection(pos.getExpressions().get(0)));
		view.evaluateActions();
		assertFalse(remove.isEnabled());
		view.getViewer().setSelection(new StructuredSelection(view.getDataModel().getExpressions().get(2)));
		view.evaluateActions();
		assertFalse(remove.isEnabled());

		view.getViewer().setSelection(new StructuredSelection(pos));
		view.evaluateActions();
		assertTrue(remove.isEnabled());
		remove.run();
		flush();
		assertEquals("speed", row(0).getText(0));
		// Two items remain: speed and the placeholder.
		assertEquals(2, view.getViewer().getTree().getItemCount());
	}

	@Test
	void removeAllLeavesThePlaceholder() throws Exception {
		open("pos\nspeed\n", LiveExpressions.FORMAT_DEFAULT);
		IAction removeAll = toolbarAction(1);
		// Remove all is enabled while any expression exists and disabled once only the placeholder
		// is left.
		assertTrue(removeAll.isEnabled());

		removeAll.run();
		flush();

		assertEquals(1, view.getViewer().getTree().getItemCount());
		assertEquals("Add new expression", row(0).getText(0));
		assertFalse(removeAll.isEnabled());
	}

	@Test
	void numberFormatShowsTheValuesInIt() throws Exception {
		open("speed\n", LiveExpressions.FORMAT_DEFAULT);
		host.debug(true);
		flush();

		IAction hex = formatAction(LiveExpressions.FORMAT_HEX);
		// The action is checked before it runs; the value then reads 42 as 0x2a and the model
		// holds the hex format.
		hex.setChecked(true);
		hex.run();
		flush();

		assertEquals("0x2a", row(0).getText(2));
		assertEquals(LiveExpressions.FORMAT_HEX, view.getDataModel().getNumberFormat());
	}

	@Test
	void valueEditorOpensEmptyOnANullValue() throws Exception {
		open("pos\n", LiveExpressions.FORMAT_DEFAULT);
		host.debug(true);
		flush();
		Expression pos = view.getDataModel().getExpressions().get(0);
		view.getViewer().expandToLevel(pos, 1);
		Expression x = pos.getExpressions().get(0);
		// The value is cleared by hand to check that the editor opens with empty text instead of
		// failing on null.
		x.setValue(null);

		view.getViewer().editElement(x, 2);
		// the value column's editor, made after the expression column's
		Text editor = (Text) view.getViewer().getTree().getChildren()[1];
		assertEquals("", editor.getText());
		editor.setText("5");
		// DefaultSelection is the event Enter sends to a Text; it commits the edit, after which x
		// holds 5.
		editor.notifyListeners(SWT.DefaultSelection, null);
		assertEquals("5", x.getValue());
	}

	@Test
	void keepsTheListAndFormatForTheNextStart() throws Exception {
		open("", LiveExpressions.FORMAT_DEFAULT);
		// type into the placeholder row
		view.getViewer().editElement(view.getDataModel().getExpressions().get(0), 0);
		Text editor = (Text) view.getViewer().getTree().getChildren()[0];
		editor.setText("speed");
		// Committing text typed into the placeholder adds speed as a new row.
		editor.notifyListeners(SWT.DefaultSelection, null);
		formatAction(LiveExpressions.FORMAT_OCTAL).run();
		// Closing the host must save the list and the octal format to the state files; open
		// without arguments leaves those files as saved instead of overwriting them.
		close();

		open();
		assertEquals("speed", row(0).getText(0));
		assertTrue(formatAction(LiveExpressions.FORMAT_OCTAL).isChecked());
		host.debug(true);
		flush();
		// 052 is 42 in octal, so the restored format applies once the session starts.
		assertEquals("052", row(0).getText(2));
	}
}
