/*
 * Checks the entry table's logic without opening a window. It covers EntrySorter ordering by
 * column and direction, MyViewerFilter matching by text and by labels, the column texts of the
 * editor's label provider, and the property source that ManagerAdapterFactory returns for entries
 * and labels. Each test builds its own PasswordEntry and ItemLabel objects, so the tests share no
 * state.
 */
package com.s10r.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.s10r.manager.model.ItemLabel;
import com.s10r.manager.model.PasswordEntry;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

/**
 * The rules behind the editor's table (columns, sorting, filtering) and the property sheet.
 */
public class EntryTableTest {

	/**
	 * Builds an entry with a given usage count and last-used time in epoch milliseconds, so the
	 * sorter test can set the number and date columns directly. The password is the same for every
	 * entry because no test sorts by it.
	 */
	private static PasswordEntry entry(String name, int usage, long lastUsed) {
		PasswordEntry entry = new PasswordEntry(name, "pw");
		entry.setUsageCnt(usage);
		entry.setLastUsed(new Date(lastUsed));
		return entry;
	}

	@Test
	public void sorterComparesTextNumbersAndDatesByValue() {
		// a and b are ordered in opposite ways by name, count and date. The counts 9 and 10 would
		// put "10" first if compared as strings, so the usage check tells numeric order from text
		// order.
		PasswordEntry a = entry("alpha", 9, 2000);
		PasswordEntry b = entry("Beta", 10, 1000);
		// text ignores case
		assertTrue(new EntrySorter(0, SWT.DOWN).compare(null, a, b) < 0);
		// Only the direction changes here, and the sign of the text comparison flips with it.
		assertTrue(new EntrySorter(0, SWT.UP).compare(null, a, b) > 0);
		// usage count as a number: 9 before 10
		assertTrue(new EntrySorter(4, SWT.DOWN).compare(null, a, b) < 0);
		// last used as a date
		assertTrue(new EntrySorter(5, SWT.DOWN).compare(null, a, b) > 0);
		// a was last used at 2000 ms and b at 1000 ms. Going up, the later date of a now sorts
		// before b.
		assertTrue(new EntrySorter(5, SWT.UP).compare(null, a, b) < 0);
		// a label has no usage count and sorts first
		assertTrue(new EntrySorter(4, SWT.DOWN).compare(null, new ItemLabel("x"), a) < 0);
	}

	@Test
	public void filterMatchesTextInNameDescriptionOrUrl() {
		// The filter text matches as a substring of the name, URL or description, ignoring case.
		// "MAIL" hits the name Mail, "example" hits the URL and "sav" hits the description, while
		// bank matches none of the first.
		MyViewerFilter filter = new MyViewerFilter();
		PasswordEntry mail = new PasswordEntry("Mail", "pw");
		mail.setUrl("webmail.example.org");
		PasswordEntry bank = new PasswordEntry("bank", "pw");
		bank.setDescription("savings");
		filter.setFilter("MAIL");
		assertTrue(filter.select(null, null, mail));
		assertFalse(filter.select(null, null, bank));
		filter.setFilter("example");
		assertTrue(filter.select(null, null, mail));
		filter.setFilter("sav");
		assertTrue(filter.select(null, null, bank));
		// An empty text turns the text filter off, so every entry passes it.
		filter.setFilter("");
		assertTrue(filter.select(null, null, mail));
	}

	@Test
	public void labelFilterKeepsEntriesWithOneOfTheLabels() {
		// A label filter keeps an entry that carries any one of the given labels. Here mail has
		// work and bank has none, and an ItemLabel row itself never passes.
		MyViewerFilter filter = new MyViewerFilter();
		ItemLabel work = new ItemLabel("work");
		ItemLabel home = new ItemLabel("home");
		PasswordEntry mail = new PasswordEntry("mail", "pw");
		mail.addLabel(work);
		PasswordEntry bank = new PasswordEntry("bank", "pw");
		filter.setFilter(new ItemLabel[] { home, work });
		assertTrue(filter.select(null, null, mail));
		assertFalse(filter.select(null, null, bank));
		assertFalse(filter.select(null, null, work));
		// text and labels together
		filter.setFilter("bank");
		// Text and labels both apply: mail carries a wanted label but does not match the text
		// "bank".
		assertFalse(filter.select(null, null, mail));
		// A null label array removes only the label part, so bank now passes on the text alone.
		filter.setFilter((ItemLabel[]) null);
		assertTrue(filter.select(null, null, bank));
	}

	@Test
	public void tableShowsIdAndPasswordMasked() {
		PasswordEntry entry = new PasswordEntry("mail", "s3cret");
		entry.setId("me");
		entry.addLabel(new ItemLabel("work"));
		// ViewLabelProvider is an inner class, so an EntryEditor instance is needed to create it.
		EntryEditor.ViewLabelProvider provider = new EntryEditor().new ViewLabelProvider();
		assertEquals("mail", provider.getColumnText(entry, 0));
		// The id (column 1) and the password (column 2) are both masked as ***.
		assertEquals("***", provider.getColumnText(entry, 1));
		assertEquals("***", provider.getColumnText(entry, 2));
		assertEquals("0", provider.getColumnText(entry, 4));
		// A last-used date of null gives an empty column 5, and column 9 joins the labels. A label
		// row shows nothing in the password column.
		assertEquals("", provider.getColumnText(entry, 5));
		assertEquals("work", provider.getColumnText(entry, 9));
		assertEquals("", provider.getColumnText(new ItemLabel("work"), 2));
	}

	@Test
	public void propertySheetEditsAnEntryAndStampsIt() {
		PasswordEntry entry = new PasswordEntry("mail", "pw");
		// The adapter factory exposes the entry's fields under property ids such as "name" and
		// "password".
		IPropertySource source = new ManagerAdapterFactory().getAdapter(entry, IPropertySource.class);
		assertEquals("pw", source.getPropertyValue("password"));
		source.setPropertyValue("name", "webmail");
		assertEquals("webmail", entry.getName());
		// Setting a property through the source also stamps the entry's last-updated time, which
		// starts as null on a new entry.
		assertTrue(entry.getLastUpdated() != null);
		IPropertySource labelSource = new ManagerAdapterFactory().getAdapter(new ItemLabel("work"), IPropertySource.class);
		assertEquals(4, labelSource.getPropertyDescriptors().length);
	}
}
