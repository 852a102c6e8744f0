/*
 * Checks model rules on plain objects. Removing a label from an ItemContainer also drops it from
 * the entries, and an entry edit reaches observers registered on its container. Labels compare by
 * name ignoring case, and entry equality covers some fields but not others. The tests also cover
 * usage counting and password age in whole days.
 */
package com.s10r.manager.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.s10r.util.Observer;
import com.s10r.util.UpdateEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ModelTest {

	@Test
	public void removingALabelDropsItFromTheEntries() {
		ItemContainer container = new ItemContainer();
		ItemLabel work = new ItemLabel("work");
		PasswordEntry entry = new PasswordEntry("mail", "pw");
		entry.addLabel(work);
		container.add(work);
		container.add(entry);
		// labelInUse is true while some entry in the container carries the label.
		assertTrue(container.labelInUse(work));
		// A single call on the container also removes the label from the entry.
		container.remove(work);
		assertFalse(entry.hasLabel(work));
		assertTrue(container.getLabels().isEmpty());
	}

	@Test
	public void anEditOfAnEntryReachesTheContainersObserver() {
		ItemContainer container = new ItemContainer();
		PasswordEntry entry = new PasswordEntry("mail", "pw");
		container.add(entry);
		final List<UpdateEvent> events = new ArrayList<UpdateEvent>();
		container.addObserver(new Observer() {
			public void update(UpdateEvent event) {
				events.add(event);
			}
		});
		// The observer is registered on the container, not on the entry. Exactly one EDIT event
		// still arrives, and its target is the entry itself.
		entry.setPassword("new");
		assertEquals(1, events.size());
		assertEquals(UpdateEvent.Type.EDIT, events.get(0).getType());
		assertTrue(events.get(0).getTargetObject() == entry);
	}

	@Test
	public void labelsAreEqualByNameIgnoringCase() {
		PasswordEntry entry = new PasswordEntry("mail", "pw");
		entry.addLabel(new ItemLabel("Work"));
		assertTrue(entry.hasLabel(new ItemLabel("work")));
		// A label that differs only in case is not added a second time.
		entry.addLabel(new ItemLabel("WORK"));
		assertEquals(1, entry.getLabels().size());
	}

	@Test
	public void entriesAreEqualWhenTheMergedFieldsAre() {
		Date created = new Date(1600000000000L);
		PasswordEntry a = new PasswordEntry("mail", "pw");
		PasswordEntry b = new PasswordEntry("mail", "pw");
		a.setCreated(created);
		b.setCreated(created);
		// Labels do not take part in equality, but the URL and the usage count do.
		b.addLabel(new ItemLabel("work"));
		assertEquals(a, b);
		b.setUrl("example.org");
		assertFalse(a.equals(b));
		b.setUrl(null);
		b.incUsageCount();
		assertFalse(a.equals(b));
	}

	@Test
	public void usageCountsAUseNow() {
		PasswordEntry entry = new PasswordEntry("mail", "pw");
		long before = System.currentTimeMillis();
		entry.incUsageCount();
		entry.incUsageCount();
		assertEquals(2, entry.getUsageCnt());
		assertNotNull(entry.getLastUsed());
		assertTrue(entry.getLastUsed().getTime() >= before);
	}

	@Test
	public void passwordAgeCountsFromTheSiteUpdateElseFromCreation() {
		long day = 24L * 60 * 60 * 1000;
		PasswordEntry entry = new PasswordEntry("mail", "pw");
		// Worked case: a creation time 10 days and one second ago gives age 10, and the extra
		// second keeps it off a whole-day boundary. A site update 3 days ago then takes over and
		// gives 3.
		entry.setCreated(new Date(System.currentTimeMillis() - 10 * day - 1000));
		assertEquals(10, entry.getPasswordAge());
		entry.setLastUpdatedOnSite(new Date(System.currentTimeMillis() - 3 * day - 1000));
		assertEquals(3, entry.getPasswordAge());
	}
}
