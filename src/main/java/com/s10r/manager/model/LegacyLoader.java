/*
 * Reads an encrypted item file into a new ItemContainer. In this format the whole decrypted
 * content is the item XML, with no plain header. The stream is decrypted from the password alone
 * through EncryptedInputStream's two-argument constructor, then parsed. Labels are read before
 * entries so each entry's label names resolve against the container being filled. Two root layouts
 * are accepted: one whose root is the entries element itself, and one holding entries and labels
 * as children. Field handling mirrors ItemContainer's reader, and every new container starts with
 * ItemContainer's default crypto properties.
 */
package com.s10r.manager.model;

import com.s10r.io.EncryptedInputStream;
import com.s10r.util.DateUtil;
import com.s10r.util.S10RException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class LegacyLoader {

	/**
	 * The only tag defined locally; its value equals ItemContainer.DESCRIPTION_TAG.
	 */
	private static final String DESCRIPTION_TAG = "description";
	private static final String ID_TAG = ItemContainer.ID_TAG;
	private static final String PASSWORD_TAG = ItemContainer.PASSWORD_TAG;
	private static final String NAME_TAG = ItemContainer.NAME_TAG;
	private static final String USAGECNT_TAG = ItemContainer.USAGECNT_TAG;
	private static final String CREATED_TAG = ItemContainer.CREATED_TAG;
	private static final String LASTUSED_TAG = ItemContainer.LASTUSED_TAG;
	private static final String LASTUPDATED_TAG = ItemContainer.LASTUPDATED_TAG;
	private static final String LASTUPDATEDONSITE_TAG = ItemContainer.LASTUPDATEDONSITE_TAG;
	private static final String URL_TAG = ItemContainer.URL_TAG;
	private static final String LABEL_TAG = ItemContainer.LABEL_TAG;

	/**
	 * IO failures are wrapped in S10RException.
	 */
	public static ItemContainer load(File inFile, String password) {
    try (InputStream in = new FileInputStream(inFile)) {
      return load(in, password);
    } catch (IOException e) {
      throw new S10RException(e);
    }
	}

  /**
   * No provider or algorithm is passed, unlike ItemContainer's body decryption, so the cipher is
   * whatever this constructor chooses.
   */
  public static ItemContainer load(InputStream in, String password) {
    return readItems(new EncryptedInputStream(in, password));
  }



	/**
	 * Creates the container up front and fills it in place; the entity features match those in
	 * ItemContainer.load.
	 */
	private static ItemContainer readItems(InputStream is) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			ItemContainer entries = new ItemContainer();
			Document doc = builder.build(is);
			Element root = doc.getRootElement();
			Element entriesElem = null;

			// With a root named entries, the root itself holds the entry elements.
			// root.getChild("labels") then finds labels only if they are nested inside it. For
			// <entries><entry>...</entry></entries>, labelsElem is null, no labels load, and each
			// entry's label names are reported and skipped.
			if ("entries".equals(root.getName())) {
				// upgrade file to new format:
				System.out.println("Storage.readEntries: Upgrading..");
				entriesElem = root;
			} else {
				entriesElem = root.getChild("entries");
			}
			Element labelsElem = root.getChild("labels");

			readLabels(entries, labelsElem);
			readEntries(entries, entriesElem);
			return entries;
		} catch (JDOMException e) {
			throw new S10RException(e);
		} catch (IOException e) {
			throw new S10RException(e);
		}
	}

	/**
	 * A missing labels element is allowed.
	 */
	private static void readLabels(ItemContainer entries, Element labelsElem) {
		if (labelsElem != null) {
			List labelElems = labelsElem.getChildren("label");
			System.out.println("loaded: " + labelElems.size() + " labels");
			for (Iterator iter = labelElems.iterator(); iter.hasNext();) {
				Element labelElem = (Element) iter.next();
				ItemLabel entry = loadLabel(labelElem);
				entries.add(entry);
			}
		}
	}

	/**
	 * entriesElem is used without a null check, so in the nested layout the root must have an
	 * entries child.
	 */
	private static void readEntries(ItemContainer entries, Element entriesElem) {
		List entryElems = entriesElem.getChildren("entry");
		System.out.println("loaded: " + entryElems.size() + " tasks");
		for (Iterator iter = entryElems.iterator(); iter.hasNext();) {
			Element entryElem = (Element) iter.next();
			PasswordEntry entry = loadEntry(entryElem, entries);
			entries.add(entry);
		}
	}

	private static ItemLabel loadLabel(Element labelElem) {
		String name = labelElem.getChildText(NAME_TAG);
		ItemLabel label = new ItemLabel(name);
		if (labelElem.getChildText(CREATED_TAG) != null) {
			label.setCreated(DateUtil.parse(labelElem.getChildText(CREATED_TAG)));
		}
		if (labelElem.getChildText(LASTUPDATED_TAG) != null) {
			label.setLastUpdated(DateUtil.parse(labelElem
			          .getChildText(LASTUPDATED_TAG)));
		}
		label.setDescription(labelElem.getChildText(DESCRIPTION_TAG));
		return label;
	}

	/**
	 * Takes the container so label names can be looked up among labels already added. Optional
	 * fields are set only when present, as in ItemContainer.loadEntry.
	 */
	private static PasswordEntry loadEntry(Element entryElem,
	          ItemContainer entries) {
		String name = entryElem.getChildText(NAME_TAG);
		String password = entryElem.getChildText(PASSWORD_TAG);
		PasswordEntry entry = new PasswordEntry(name, password);
		if (entryElem.getChildText(USAGECNT_TAG) != null) {
			entry.setUsageCnt(Integer.parseInt(entryElem.getChildText(USAGECNT_TAG)));
		}
		if (entryElem.getChildText(CREATED_TAG) != null) {
			entry.setCreated(DateUtil.parse(entryElem.getChildText(CREATED_TAG)));
		}
		if (entryElem.getChildText(LASTUSED_TAG) != null) {
			entry.setLastUsed(DateUtil.parse(entryElem.getChildText(LASTUSED_TAG)));
		}
		if (entryElem.getChildText(LASTUPDATED_TAG) != null) {
			entry
			          .setLastUpdated(DateUtil
			                    .parse(entryElem.getChildText(LASTUPDATED_TAG)));
		}
		if (entryElem.getChildText(LASTUPDATEDONSITE_TAG) != null) {
			entry.setLastUpdatedOnSite(DateUtil.parse(entryElem
			          .getChildText(LASTUPDATEDONSITE_TAG)));
		}
		if (entryElem.getChildText(URL_TAG) != null) {
			entry.setUrl(entryElem.getChildText(URL_TAG));
		}

		entry.setId(entryElem.getChildText(ID_TAG));
		entry.setDescription(entryElem.getChildText(DESCRIPTION_TAG));
		List labelElems = entryElem.getChildren(LABEL_TAG);
		for (Iterator iter = labelElems.iterator(); iter.hasNext();) {
			Element labelElem = (Element) iter.next();
			String labelName = labelElem.getText();
			// Lookup ignores case; unmatched names are logged to stderr and skipped.
			ItemLabel label = entries.getLabel(labelName);
			if (label == null) {
				System.err.println("loadEnty: item(" + entryElem.getName() + ") "
				          + "refers to non-existing label " + labelName + ". Label "
				          + "reference ignored.");
			} else {
				entry.addLabel(label);
			}
		}
		return entry;
	}
}
