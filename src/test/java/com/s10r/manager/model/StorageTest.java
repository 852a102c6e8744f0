/*
 * Saves containers and loads them back through Storage. The cases are an encrypted file read with
 * the right and a wrong password, and a file written directly with EncryptedOutputStream. They
 * also include a save under another algorithm whose name shows readably in the file, and XML
 * export and import, including EntryEditor.importEntries merging into an open container. sample
 * builds one fixed container and assertSample checks every field it sets, so each round trip is
 * judged the same way.
 */
package com.s10r.manager.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.s10r.crypto.CipherUtil;
import com.s10r.manager.EntryEditor;
import com.s10r.io.EncryptedOutputStream;
import com.s10r.util.S10RException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest {

	/**
	 * Fixed times so that the loaded dates can be compared with equals.
	 */
	private static final Date CREATED = new Date(1600000000000L);
	private static final Date LAST_USED = new Date(1650000000000L);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two labels and two entries, "mail" carrying both labels.
	 */
	private ItemContainer sample() {
		ItemContainer container = new ItemContainer();
		ItemLabel work = new ItemLabel("work");
		ItemLabel home = new ItemLabel("home");
		container.add(work);
		container.add(home);
		PasswordEntry mail = new PasswordEntry("mail", "s3cret");
		mail.setId("me@example.org");
		mail.setUrl("mail.example.org");
		mail.setCreated(CREATED);
		mail.setLastUsed(LAST_USED);
		mail.setUsageCnt(7);
		mail.addLabel(work);
		mail.addLabel(home);
		container.add(mail);
		container.add(new PasswordEntry("bank", "pin"));
		return container;
	}

	private void assertSample(ItemContainer loaded) {
		assertEquals(2, loaded.getLabels().size());
		assertEquals(2, loaded.getPasswordEntries().size());
		PasswordEntry mail = loaded.getPasswordEntry("mail");
		assertEquals("s3cret", mail.getPassword());
		assertEquals("me@example.org", mail.getId());
		assertEquals("mail.example.org", mail.getUrl());
		assertEquals(CREATED, mail.getCreated());
		assertEquals(LAST_USED, mail.getLastUsed());
		assertEquals(7, mail.getUsageCnt());
		// Labels come back in the order they were added to the entry, joined by a comma and a
		// space.
		assertEquals("work, home", mail.getLabelsString());
		// the entry refers to the container's own label objects
		assertTrue(mail.getLabels().get(0) == loaded.getLabel("work"));
		assertEquals("pin", loaded.getPasswordEntry("bank").getPassword());
	}

	@Test
	public void savedContainerLoadsBackWithItsPassword() throws Exception {
		File file = tmp.newFile("sample.mgr");
		// Loading with a wrong password must end in S10RException.
		Storage.save(sample(), file, "pw");
		assertSample(Storage.load(file, "pw"));
		try {
			Storage.load(file, "wrong");
			fail("a wrong password must not load");
		} catch (S10RException e) {
			// expected
		}
	}

	@Test
	public void legacyFileLoads() throws Exception {
		File file = tmp.newFile("legacy.mgr");
		// Writes a bare entries document straight through EncryptedOutputStream, without the
		// readable algorithm element that save writes. The created date is in a month/day/year
		// text form, so load must read this layout as well.
		OutputStream out = new EncryptedOutputStream(new FileOutputStream(file), "pw", "SunJCE", "PBEWithMD5AndDES");
		out.write(("<entries><entry><name>old</name><password>p</password><id>me</id>"
				+ "<created>01/02/2005 10:30 AM</created><usagecnt>3</usagecnt></entry></entries>").getBytes("UTF-8"));
		out.close();
		ItemContainer loaded = Storage.load(file, "pw");
		PasswordEntry old = loaded.getPasswordEntry("old");
		assertEquals("p", old.getPassword());
		assertEquals(3, old.getUsageCnt());
		assertNotNull(old.getCreated());
	}

	@Test
	public void otherAlgorithmRoundTripsAndIsNamedInTheHeader() throws Exception {
		String aes = null;
		// Takes the last algorithm in the provider's list whose name ends in AES_256. It must
		// exist and must not be the preferred one, so the save really uses a non-default choice.
		for (String algorithm : CipherUtil.getPbeProviders().get("SunJCE")) {
			if (algorithm.endsWith("AES_256")) {
				aes = algorithm;
			}
		}
		assertNotNull(aes);
		assertFalse(CipherUtil.isPreferredAlgoritm(aes));
		ItemContainer container = sample();
		container.setEncryptionAlgorithm("SunJCE", aes);
		File file = tmp.newFile("aes.mgr");
		Storage.save(container, file, "pw");
		// The algorithm name is written readably into the file, and load reports it back through
		// getEncryptionAlgorithm.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<crypt_algorithm>" + aes + "</crypt_algorithm>"));
		ItemContainer loaded = Storage.load(file, "pw");
		assertEquals(aes, loaded.getEncryptionAlgorithm());
		assertSample(loaded);
	}

	@Test
	public void unknownAlgorithmIsRefused() {
		try {
			// An algorithm that the provider does not offer is refused with S10RException.
			CipherUtil.checkProviderAlgorithm("SunJCE", "PBEWithNothing");
			fail();
		} catch (S10RException e) {
			// expected
		}
	}

	@Test
	public void exportedEntriesImportBack() throws Exception {
		File file = tmp.newFile("export.xml");
		// Export and import take no password.
		Storage.exportEntries(sample(), file);
		assertSample(Storage.importEntries(file));
	}

	@Test
	public void importKeepsTheOpenEntriesAndReplacesOnlyWhenAsked() throws Exception {
		File file = tmp.newFile("import.xml");
		Storage.exportEntries(sample(), file);
		// Worked case: the open container has the label work, mail with password "mine", and shop.
		// Importing sample without replacing adds home and bank, giving 2 labels and 3 entries,
		// and keeps "mine". With replacing, the count stays 3 but mail takes "s3cret" from the
		// file.
		EntryEditor editor = new EntryEditor();
		ItemContainer open = editor.getItemContainer();
		open.add(new ItemLabel("work"));
		open.add(new PasswordEntry("mail", "mine"));
		open.add(new PasswordEntry("shop", "s"));
		editor.importEntries(file, false);
		assertEquals(2, open.getLabels().size());
		assertEquals(3, open.getPasswordEntries().size());
		assertEquals("mine", open.getPasswordEntry("mail").getPassword());
		assertEquals("s", open.getPasswordEntry("shop").getPassword());
		editor.importEntries(file, true);
		assertEquals(3, open.getPasswordEntries().size());
		assertEquals("s3cret", open.getPasswordEntry("mail").getPassword());
	}
}
