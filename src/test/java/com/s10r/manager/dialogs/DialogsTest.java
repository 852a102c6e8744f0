/*
 * Opens each dialog without blocking on a fresh shell, finds its widgets by walking the control
 * tree, and fakes input by setting text and firing the KeyUp or Selection events the dialogs
 * listen to. Text fields are picked by their index in that walk, so the tests depend on the order
 * in which each dialog creates its fields. The merge tests save a container to a temporary file
 * and load it back. They pump the display's event loop while the merge worker enables buttons. A
 * merge worker that is still running is detected by searching all thread stacks for frames of
 * MergeDialog's nested classes.
 */
package com.s10r.manager.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.s10r.manager.EntryEditor;
import com.s10r.manager.EntryEditorInput;
import com.s10r.manager.model.ItemContainer;
import com.s10r.manager.model.ItemLabel;
import com.s10r.manager.model.PasswordEntry;
import com.s10r.manager.model.Storage;
import com.s10r.util.DuplicateChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the dialogs hold: validation before OK, password generation, confirmation. Needs a
 * display (Xvfb).
 */
public class DialogsTest {

	/**
	 * Reports only the exact name "taken" as existing, so typing it triggers each dialog's
	 * duplicate check.
	 */
	private static final DuplicateChecker TAKEN = new DuplicateChecker() {
		public boolean exists(String name) {
			return name.equals("taken");
		}
	};

	/**
	 * Parent for every dialog. It is created before and disposed after each test, which also
	 * disposes any dialog left open.
	 */
	private Shell shell;

	/**
	 * Gives each test its own folder for the files that the merge tests save and load.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void createShell() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void disposeShell() {
		shell.dispose();
	}

	/**
	 * Searches depth first, in getChildren order, and recurses into every composite. A field's
	 * list index therefore follows creation order. The same list is filled and returned.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				find((Composite) child, type, found);
			}
		}
		return found;
	}

	private static List<Text> texts(Dialog dialog) {
		return find(dialog.getShell(), Text.class, new ArrayList<Text>());
	}

	/**
	 * Compares the whole button text exactly and fails the test with an AssertionError when no
	 * button has it.
	 */
	private static Button button(Dialog dialog, String text) {
		for (Button button : find(dialog.getShell(), Button.class, new ArrayList<Button>())) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Types into a field the way the key listeners see it. */
	private static void type(Text text, String value) {
		// setText alone raises no KeyUp, so the event is fired by hand for listeners that validate
		// on key release.
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new org.eclipse.swt.widgets.Event());
	}

	private static void press(Button button) {
		// Runs the button's Selection listeners as a click would, with an empty event.
		button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	@Test
	public void editPasswordDialogValidatesNameAndConfirmation() {
		// The fields are used by index: 0 name, 2 password, 3 confirmation and 5 URL, as the
		// checks on the entry after OK show.
		PasswordEntry entry = new PasswordEntry("", "");
		EditPasswordDialog dialog = new EditPasswordDialog(shell, TAKEN, DialogType.CREATE);
		dialog.setEntry(entry);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> fields = texts(dialog);
		Button ok = button(dialog, IDialogConstants.OK_LABEL);
		// A CREATE dialog for an entry with an empty name starts with OK disabled.
		assertFalse(ok.isEnabled());
		type(fields.get(0), "taken");
		assertFalse(ok.isEnabled());
		assertEquals("Password entry named taken already exists", dialog.getErrorMessage());
		type(fields.get(0), "mail");
		type(fields.get(2), "one");
		type(fields.get(3), "two");
		assertFalse(ok.isEnabled());
		type(fields.get(3), "one");
		assertTrue(ok.isEnabled());
		// a paste changes the text with no key event
		fields.get(2).setText("pasted");
		// Setting the text without a key event still disables OK, so validation reacts to the text
		// change itself and not only to keys.
		assertFalse(ok.isEnabled());
		type(fields.get(2), "one");
		type(fields.get(5), "example.org");
		// OK copies the fields into the entry that was passed to setEntry.
		press(ok);
		assertEquals("mail", entry.getName());
		assertEquals("one", entry.getPassword());
		assertEquals("example.org", entry.getUrl());
	}

	@Test
	public void editLabelDialogRefusesEmptyAndDuplicateNames() {
		ItemLabel label = new ItemLabel("old");
		// In an UPDATE dialog, an empty name or a taken name disables OK, and a free name enables
		// it.
		EditLabelDialog dialog = new EditLabelDialog(shell, TAKEN, DialogType.UPDATE);
		dialog.setEntry(label);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Text name = texts(dialog).get(0);
		Button ok = button(dialog, IDialogConstants.OK_LABEL);
		type(name, "");
		assertFalse(ok.isEnabled());
		type(name, "taken");
		assertFalse(ok.isEnabled());
		type(name, "work");
		assertTrue(ok.isEnabled());
		// a paste changes the text with no key event
		name.setText("taken");
		assertFalse(ok.isEnabled());
		type(name, "work");
		press(ok);
		assertEquals("work", label.getName());
	}

	@Test
	public void generatePasswordDialogUsesTheCheckedCharactersAndLength() {
		// With an empty initial password, OK starts disabled.
		GeneratePasswordDialog empty = new GeneratePasswordDialog(shell, "");
		empty.setBlockOnOpen(false);
		empty.open();
		assertFalse(button(empty, IDialogConstants.OK_LABEL).isEnabled());
		empty.close();
		GeneratePasswordDialog dialog = new GeneratePasswordDialog(shell, "initial");
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The first table lists the character sets as checkable rows. Unchecking rows 0 and 1
		// leaves only digits, as the regex below checks.
		Table options = find(dialog.getShell(), Table.class, new ArrayList<Table>()).get(0);
		// only the numeric characters stay checked
		options.getItem(0).setChecked(false);
		options.getItem(1).setChecked(false);
		// The spinner sets the length to 8, which the regex checks as exactly eight digits.
		find(dialog.getShell(), Spinner.class, new ArrayList<Spinner>()).get(0).setSelection(8);
		press(button(dialog, "Generate"));
		String generated = texts(dialog).get(0).getText();
		assertTrue(generated, generated.matches("[0-9]{8}"));
		// Generate writes the same value into both of the first two text fields.
		assertEquals(generated, texts(dialog).get(1).getText());
		press(button(dialog, IDialogConstants.OK_LABEL));
		// OK keeps the generated value as the dialog's password.
		assertEquals(generated, dialog.getPassword());
	}

	@Test
	public void setPasswordDialogNeedsTheSamePasswordTwice() {
		// getPassword returns null while the two fields differ, and it returns the typed password
		// as soon as they match, before OK is pressed.
		SetPasswordDialog dialog = new SetPasswordDialog(shell, "Set password");
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> fields = texts(dialog);
		Button ok = button(dialog, IDialogConstants.OK_LABEL);
		assertFalse(ok.isEnabled());
		type(fields.get(0), "secret");
		type(fields.get(1), "secreT");
		assertFalse(ok.isEnabled());
		assertNull(dialog.getPassword());
		type(fields.get(1), "secret");
		assertTrue(ok.isEnabled());
		assertEquals("secret", dialog.getPassword());
		// Closed by hand because the dialog was opened without blocking.
		dialog.close();
	}

	/** Runs the event loop until the button is enabled, as the merge worker enables it. */
	private static void waitEnabled(Button button) {
		// Polls for up to ten seconds. readAndDispatch runs pending UI work, including work posted
		// from other threads, and sleep waits while nothing is queued.
		long end = System.currentTimeMillis() + 10000;
		while (!button.isEnabled()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().sleep();
			}
		}
	}

	/** The counter that stands right of its name in the statistics. */
	private static String counter(Dialog dialog, String name) {
		// Relies on each caption being followed in the walk by its value label, so i + 1 is the
		// counter. A caption that is the last label would throw IndexOutOfBoundsException.
		List<Label> labels = find(dialog.getShell(), Label.class, new ArrayList<Label>());
		for (int i = 0; i < labels.size(); i++) {
			if (labels.get(i).getText().equals(name)) {
				return labels.get(i + 1).getText();
			}
		}
		throw new AssertionError("no counter " + name);
	}

	/** The container as the program has it: saved to a file and loaded again. */
	private ItemContainer saved(ItemContainer container) throws IOException {
		// Saves with the password "pw" and loads the container back, so the dialog merges objects
		// as they come from a file.
		File file = tmp.newFile();
		Storage.save(container, file, "pw");
		return Storage.load(file, "pw");
	}

	/** Merges into an unsaved container, whose entry has the given password, a file holding a conflicting entry, then a new entry with a new label. */
	private ItemContainer merge(String password, String answer, String added, String kept, String replaced) throws IOException {
		// Worked case: existing has mail, and the file has the label work, a mail with password
		// "new", and bank labelled work. bank counts as added, and mail counts as kept or replaced
		// depending on the answer, so three items always come out.
		ItemContainer existing = new ItemContainer();
		// As Edit > New Password Entry makes it: no id or description yet.
		existing.add(new PasswordEntry("mail", password));
		ItemContainer file = new ItemContainer();
		ItemLabel work = new ItemLabel("work");
		file.add(work);
		file.add(new PasswordEntry("mail", "new"));
		PasswordEntry bank = new PasswordEntry("bank", "pw");
		bank.addLabel(work);
		file.add(bank);
		MergeDialog dialog = new MergeDialog(shell, "", existing, saved(file));
		dialog.setBlockOnOpen(false);
		dialog.open();
		Button button = button(dialog, answer);
		// The worker enables the answer button, so the test waits for it before pressing. OK is
		// then awaited the same way before the counters are read.
		waitEnabled(button);
		press(button);
		Button ok = button(dialog, IDialogConstants.OK_LABEL);
		waitEnabled(ok);
		assertEquals(added, counter(dialog, "Added: "));
		assertEquals(kept, counter(dialog, "Kept: "));
		assertEquals(replaced, counter(dialog, "Replaced: "));
		press(ok);
		ItemContainer merged = dialog.getMergedEntries();
		assertEquals(3, merged.size());
		// hasLabel compares names ignoring case, so this checks that bank still carries a label
		// named work after the merge.
		assertTrue(merged.getPasswordEntry("bank").hasLabel(merged.getLabel("work")));
		return merged;
	}

	@Test
	public void mergeDialogKeepsOrReplacesConflictsAndAddsNewItems() throws IOException {
		// Keep existing leaves "old" and Replace takes "new". A null password on the existing side
		// still conflicts with the file's entry and is kept as null.
		assertEquals("old", merge("old", "Keep existing", "1", "1", "0").getPasswordEntry("mail").getPassword());
		assertEquals("new", merge("old", "Replace", "1", "0", "1").getPasswordEntry("mail").getPassword());
		// as an entry imported from XML without a password has it
		assertNull(merge(null, "Keep existing", "1", "1", "0").getPasswordEntry("mail").getPassword());
	}

	@Test
	public void closingTheMergeDialogStopsItsWorker() throws IOException {
		// Closing the shell must end the worker. The test fails if a thread with MergeDialog
		// nested-class frames is still alive after five seconds.
		ItemContainer existing = new ItemContainer();
		existing.add(new PasswordEntry("mail", "old"));
		ItemContainer file = new ItemContainer();
		file.add(new PasswordEntry("mail", "new"));
		MergeDialog dialog = new MergeDialog(shell, "", existing, file);
		dialog.setBlockOnOpen(false);
		dialog.open();
		waitEnabled(button(dialog, "Keep existing"));
		// as the window's close button and Escape do
		dialog.getShell().close();
		long end = System.currentTimeMillis() + 5000;
		while (mergeWorkerAlive()) {
			assertTrue("the merge worker still waits for an answer", System.currentTimeMillis() < end);
			// Events keep being dispatched while waiting, so UI work that the closing dialog posts
			// can run.
			Display.getDefault().readAndDispatch();
		}
	}

	private static boolean mergeWorkerAlive() {
		// Scans every live thread's stack. Any frame whose class name starts with "MergeDialog$"
		// counts as the worker still running.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(MergeDialog.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void filePropertiesRefuseAPastedPasswordThatIsNotConfirmed() {
		// The subclass hands the dialog an input whose password is "secret", so the dialog opens
		// with OK enabled.
		final EntryEditorInput input = new EntryEditorInput(new File("a.mgr"));
		input.setPassword("secret");
		EntryEditor editor = new EntryEditor() {
			public EntryEditorInput getEntryEditorInput() {
				return input;
			}
		};
		FilePropertiesDialog dialog = new FilePropertiesDialog(shell, editor);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Button ok = button(dialog, "Apply and Close");
		assertTrue(ok.isEnabled());
		// a paste changes the text with no key event
		texts(dialog).get(3).setText("pasted");
		// Text index 3 is changed without a key event, and Apply and Close must become disabled.
		assertFalse(ok.isEnabled());
		dialog.close();
	}

	@Test
	public void encryptionSelectionNamesTheGivenAlgorithm() {
		EncryptionSelectionComposite composite = new EncryptionSelectionComposite(shell, SWT.NONE);
		composite.setAlgorithm("SunJCE", "PBEWithHmacSHA256AndAES_256");
		assertEquals("PBEWithHmacSHA256AndAES_256", composite.getSelectedAlgorithm());
		// The second label in the shell shows the name of the chosen algorithm.
		assertEquals("PBEWithHmacSHA256AndAES_256", find(shell, Label.class, new ArrayList<Label>()).get(1).getText());
	}
}
