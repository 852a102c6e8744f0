/*
 * Holds labels and password entries in one list, plus a map of string properties, and reads and
 * writes them as an XML document. Saving builds a mgr_document with two parts: a header holding
 * the properties as plain elements, and a body holding the XMLStorageVisitor output. The body is
 * encrypted with the header's provider and algorithm and then Base64-encoded. Loading reverses
 * this. It parses the header, checks the crypto properties, then decrypts and parses the body,
 * reading labels before entries so each entry's label names can be resolved. Observer calls are
 * forwarded to the underlying ObservableList, and export and importEntries use the same body XML
 * without encryption or header.
 */
package com.s10r.manager.model;

import com.s10r.crypto.CipherUtil;
import com.s10r.io.EncryptedInputStream;
import com.s10r.io.EncryptedOutputStream;
import com.s10r.util.DateUtil;
import com.s10r.util.Observable;
import com.s10r.util.ObservableList;
import com.s10r.util.Observer;
import com.s10r.util.S10RException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ItemContainer implements Observable {

	/**
	 * Element names for item fields, shared by XMLStorageVisitor when writing and by both readers,
	 * so the formats stay in step.
	 */
	public static final String DESCRIPTION_TAG = "description";
  public static final String ID_TAG = "id";
	public static final String PASSWORD_TAG = "password";
  public static final String NAME_TAG = "name";
  public static final String USAGECNT_TAG = "usagecnt";
  public static final String CREATED_TAG = "created";
  public static final String LASTUSED_TAG = "lastused";
  public static final String LASTUPDATED_TAG = "lastupdated";
  public static final String LASTUPDATEDONSITE_TAG = "lastupdatedonsite";
  public static final String URL_TAG = "url";
  public static final String LABEL_TAG = "label";

	/**
	 * Header property keys; the two crypt values choose the cipher for the body and must be
	 * present when a file is loaded.
	 */
	public static final String CRYPT_PROVIDER = "crypt_provider";
  public static final String CRYPT_ALGORITHM = "crypt_algorithm";
	public static final String VERSION = "version";
	/**
	 * Written into each new container's header; validateProps does not check it on load.
	 */
	public static final String VERSION_VALUE = "1.0";
	/**
	 * Created in the constructor and emptied and refilled from the file's header on load.
	 */
	private Map<String, String> props = null;
	/**
	 * Labels and password entries are mixed in this one list; the typed getters filter it on each
	 * call.
	 */
	private ObservableList<ManagerItem> items = new ObservableList<ManagerItem>();


	/**
	 * Starts with defaults so a fresh container can be saved without configuring crypto first.
	 */
	public ItemContainer() {
		props = new HashMap<String, String>();
		setProperty(VERSION, VERSION_VALUE);
		setProperty(CRYPT_PROVIDER, "SunJCE");
		setProperty(CRYPT_ALGORITHM, "PBEWithSHA1AndDESede");
	}

	public void setProperty(String key, String value) {
		props.put(key, value);
	}

	/**
	 * Turns each property into a child element named by its key and holding its value, e.g.
	 * version gives <version>1.0</version>, so keys must be valid XML element names. Child order
	 * follows HashMap iteration.
	 */
	private Element createXmlHeader() {
		Element rootElement = new Element("header");
		Iterator it;
		for (it = props.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Element elem = new Element((String)entry.getKey());
			elem.setText((String)entry.getValue());
			rootElement.addContent(elem);
		}
		return rootElement;
	}

	/**
	 * Clears first, so only properties present in the file remain and the constructor defaults are
	 * dropped; that is why load calls validateProps next. A repeated child name keeps its last
	 * value.
	 */
	private void loadXmlHeader(Element headerElement) {
		props.clear();
		List children = headerElement.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Element childElem = (Element) iter.next();
			props.put(childElem.getName(), childElem.getText());
		}
	}

	/**
	 * Passes every item through one visitor, so labels land under labels and entries under entries
	 * whatever their order in the list. Then it encrypts the serialized XML with the password and
	 * the current crypto properties and stores it as Base64 text.
	 */
	private Element createXmlBody(String password) {
		Element rootElement = new Element("body");
		XMLStorageVisitor v = new XMLStorageVisitor();
		for (Iterator<ManagerItem> iter = items.getItems().iterator(); iter.hasNext();) {
			ManagerItem item = iter.next();
			item.accept(v);
		}
		Document doc = v.getDocument();
		XMLOutputter out = new XMLOutputter();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		EncryptedOutputStream eos = new EncryptedOutputStream(bos, password,
		    getEncryptionProvider(), getEncryptionAlgorithm());
		try {
		  out.output(doc, eos);
			// Closed before bos is read below, so whatever the stream still holds is written out
			// first.
			eos.close();
		} catch (IOException e) {
			throw new S10RException(e);
		}

		// Base64 keeps the ciphertext representable as XML text; its output is ASCII, so the
		// default charset used by new String does not alter it.
		String base64body = new String(Base64.encodeBase64(bos.toByteArray()));
		rootElement.setText(base64body);
		return rootElement;
	}

	/**
	 * Creates or truncates the file and delegates; IO failures are wrapped in S10RException.
	 */
	public void save(File f, String password) {
		try (OutputStream os = new FileOutputStream(f)) {
		  save(os, password);
		} catch (IOException e) {
			throw new S10RException(e);
		}
	}

	/**
	 * The header is written unencrypted, so a reader can learn the cipher settings before
	 * decrypting the body. The method closes os itself, so callers must not write to it
	 * afterwards.
	 */
	public void save(OutputStream os, String password) {
		Element rootElem = new Element("mgr_document");
		Document doc = new Document(rootElem);
		rootElem.addContent(createXmlHeader());
		rootElem.addContent(createXmlBody(password));
		Format format = Format.getPrettyFormat();
		XMLOutputter out = new XMLOutputter();
		out.setFormat(format);
		try {
			out.output(doc, os);
			os.flush();
			os.close();
		} catch (IOException e) {
			throw new S10RException(e);
		}
	}

  public void load(File f, String password) {
    try (InputStream is = new FileInputStream(f)) {
      load(is, password);
    } catch (IOException e) {
      throw new S10RException(e);
    }
  }

	/**
	 * Order matters: the header must be loaded and validated before the body is decrypted, because
	 * decryption reads the provider and algorithm from it. Missing crypt keys raise
	 * IllegalArgumentException, not S10RException.
	 */
	public void load(InputStream is, String password) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(is);
			Element root = doc.getRootElement();

			Element headerElem = root.getChild("header");
			loadXmlHeader(headerElem);
			validateProps();

			Element bodyElem = root.getChild("body");
			loadEncryptedXmlBody(bodyElem, password);

		} catch (JDOMException e) {
			throw new S10RException(e);
		} catch (IOException e) {
			throw new S10RException(e);
		}

	}

	/**
	 * Undoes createXmlBody's last steps: Base64-decode the text, then wrap it in a decrypting
	 * stream that loadXmlBody parses from.
	 */
	private void loadEncryptedXmlBody(Element bodyElem, String password) {
		byte[] bodyText = bodyElem.getText().getBytes();
		byte[] bodyTextDecoded = Base64.decodeBase64(bodyText);
		InputStream is = new ByteArrayInputStream(bodyTextDecoded);
		is = new EncryptedInputStream(is, password, getEncryptionProvider(),
			  getEncryptionAlgorithm());

		loadXmlBody(is);
	}

	/**
	 * Replaces all current items with those in the body XML. items.clear() runs only after build
	 * succeeds, so a parse error leaves the existing items in place.
	 */
	private void loadXmlBody(InputStream is) {
	  SAXBuilder builder = new SAXBuilder();
	  // do not resolve external entities
	  builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(is);
			items.clear();
			Element root = doc.getRootElement();
			Element labelsElem = root.getChild("labels");
			Element entriesElem = root.getChild("entries");

			// Labels first: loadEntry resolves each label name against labels already added, so
			// swapping these two calls would drop every label reference.
			readLabels(labelsElem);
			readEntries(entriesElem);
		} catch (JDOMException e) {
			throw new S10RException(e);
		} catch (IOException e) {
			throw new S10RException(e);
		}
	}

  /**
   * Prints a marker line, then each byte read as a char, stopping at the first read result of zero
   * or below, then a closing line. IO errors are printed rather than thrown.
   */
  public static void printInputStream(InputStream is) {
    System.out.println("hello world!");
    try {
      int b;
      while ((b = is.read()) > 0) {
        System.out.print((char) b);
      }
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    System.out.println("done");
  }

  /**
   * Unlike readLabels there is no null check, so the body must contain an entries element; entries
   * are added in document order.
   */
  private void readEntries(Element entriesElem) {
		List entryElems = entriesElem.getChildren("entry");
		System.out.println("loaded: " + entryElems.size() + " tasks");
		for (Iterator iter = entryElems.iterator(); iter.hasNext();) {
			Element entryElem = (Element) iter.next();
			PasswordEntry entry = loadEntry(entryElem);
			add(entry);
		}
	}

	/**
	 * Name and password are taken as found, null if absent. Optional fields are set only when
	 * their element exists, so PasswordEntry keeps its own values otherwise; e.g. usagecnt "3"
	 * becomes 3, and non-numeric text throws NumberFormatException. id and description are set
	 * even when null.
	 */
	private PasswordEntry loadEntry(Element entryElem) {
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
		  entry.setLastUpdated(DateUtil.parse(entryElem.getChildText(LASTUPDATED_TAG)));
		}
    if (entryElem.getChildText(LASTUPDATEDONSITE_TAG) != null) {
      entry.setLastUpdatedOnSite(DateUtil.parse(entryElem.getChildText(LASTUPDATEDONSITE_TAG)));
    }
    if (entryElem.getChildText(URL_TAG) != null) {
      entry.setUrl(entryElem.getChildText(URL_TAG));
    }
		entry.setId(entryElem.getChildText(ID_TAG));
		entry.setDescription(entryElem.getChildText(DESCRIPTION_TAG));
		// Each label child holds a label name, matched without case through getLabel. Unknown
		// names are reported on stderr and skipped rather than failing the load.
		List labelElems = entryElem.getChildren(LABEL_TAG);
		for (Iterator iter = labelElems.iterator(); iter.hasNext();) {
			Element labelElem = (Element) iter.next();
			String labelName = labelElem.getText();
			ItemLabel label = getLabel(labelName);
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

	/**
	 * A missing labels element is allowed and yields no labels.
	 */
	private void readLabels(Element labelsElem) {
	  if (labelsElem != null) {
  		List labelElems = labelsElem.getChildren("label");
  		System.out.println("loaded: " + labelElems.size() + " labels");
  		for (Iterator iter = labelElems.iterator(); iter.hasNext();) {
  			Element labelElem = (Element) iter.next();
  			ItemLabel entry = loadLabel(labelElem);
  			add(entry);
  		}
	  }
	}

	private static ItemLabel loadLabel(Element labelElem) {
		String name = labelElem.getChildText(NAME_TAG);
		ItemLabel label = new ItemLabel(name);
    if (labelElem.getChildText(CREATED_TAG) != null) {
      label.setCreated(DateUtil.parse(labelElem.getChildText(CREATED_TAG)));
    }
    if (labelElem.getChildText(LASTUPDATED_TAG) != null) {
      label.setLastUpdated(DateUtil.parse(labelElem.getChildText(LASTUPDATED_TAG)));
    }
		label.setDescription(labelElem.getChildText(DESCRIPTION_TAG));
		return label;
	}

	/**
	 * Runs before any decryption. It checks that both crypt keys survived loadXmlHeader and lets
	 * CipherUtil check the provider and algorithm pair.
	 */
	private void validateProps() {
		System.out.println("validateProps props = " + props);
		if (!props.containsKey(CRYPT_ALGORITHM))
		  {
			throw new IllegalArgumentException("header is missing property: "
			          + CRYPT_ALGORITHM);
		}
		if (!props.containsKey(CRYPT_PROVIDER)) {
			throw new IllegalArgumentException("header is missing property: "
			          + CRYPT_PROVIDER);
		}
		CipherUtil.checkProviderAlgorithm(getEncryptionProvider(),
		          getEncryptionAlgorithm());
	}

	/**
	 * Builds a new list on each call by type-filtering items, so adding to or removing from it
	 * does not change the container.
	 */
	public List<ItemLabel> getLabels() {
		List<ItemLabel> labels = new ArrayList<ItemLabel>();
		for (Iterator<ManagerItem> it = items.getItemIterator(); it.hasNext();) {
			ManagerItem item = it.next();
			if (item instanceof ItemLabel) {
				labels.add((ItemLabel) item);
			}
		}
		return labels;
	}

	/**
	 * Linear search ignoring case; returns the first match or null, so "Work" finds a label named
	 * "work".
	 */
	public ItemLabel getLabel(String name) {
		for (Iterator iter = getLabels().iterator(); iter.hasNext();) {
			ItemLabel label = (ItemLabel) iter.next();
			if (label.getName().equalsIgnoreCase(name)) {
				return label;
			}
		}
		return null;
	}

	public PasswordEntry getPasswordEntry(String name) {
		for (Iterator iter = getPasswordEntries().iterator(); iter.hasNext();) {
			PasswordEntry entry = (PasswordEntry) iter.next();
			if (entry.getName().equalsIgnoreCase(name)) {
				return entry;
			}
		}
		return null;
	}

	public boolean contains(ItemLabel importLabel) {
	  return items.contains(importLabel);
	}

	public boolean containsLabel(String name) {
		if (getLabel(name) == null) {
			return false;
		}
		return true;
	}

	public boolean containsPasswordEntry(String name) {
		if (getPasswordEntry(name) == null) {
			return false;
		}
		return true;
	}

	public List<PasswordEntry> getPasswordEntries() {
		List<PasswordEntry> entries = new ArrayList<PasswordEntry>();
		for (Iterator<ManagerItem> it = items.getItemIterator(); it.hasNext();) {
			ManagerItem item = it.next();
			if (item instanceof PasswordEntry) {
				entries.add((PasswordEntry) item);
			}
		}
		return entries;
	}

	public void add(ManagerItem item) {
		items.add(item);
	}

	/**
	 * The parameter shadows the field; this.items is the container's own list.
	 */
	public void addAll(List<ManagerItem> items) {
	  this.items.addAll(items);
  }
	public void addAll(ItemContainer items) {
	  addAll(items.getItems());
	}

	public void remove(ManagerItem item) {
		items.remove(item);
	}

	/**
	 * The overload is chosen by static type, so a label passed as a ManagerItem goes to
	 * remove(ManagerItem) and skips this step. Detaching the label from every entry first leaves
	 * no entry referring to a label the container no longer holds.
	 */
	public void remove(ItemLabel label) {

		for (PasswordEntry entry : getPasswordEntries()) {
			if (entry.hasLabel(label)) {
				entry.removeLabel(label);
			}
		}
		items.remove(label);
	}

	public void clear() {
		items.clear();
	}

	public void addObserver(Observer observer) {
		items.addObserver(observer);
	}

  public void clearObservers() {
    items.clearObservers();
  }

	public void removeObserver(Observer observer) {
		items.removeObserver(observer);
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public List<ManagerItem> getItems() {
		return items.getItems();
	}

	public int size() {
		return items.size();
	}

	/**
	 * True as soon as one entry carries the label; otherwise it scans every entry.
	 */
	public boolean labelInUse(ItemLabel label) {
		for (PasswordEntry entry : getPasswordEntries()) {
			if (entry.hasLabel(label)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ItemContainer(items = " + items + ")");
		return sb.toString();
	}

	/**
	 * Returns null if the key is absent after loading a header; validateProps rejects that case
	 * during load.
	 */
	public String getEncryptionAlgorithm() {
		return props.get(CRYPT_ALGORITHM);
	}

	public String getEncryptionProvider() {
		return props.get(CRYPT_PROVIDER);
	}

	/**
	 * Both keys are set together; the pair is only checked by validateProps on the next load.
	 */
	public void setEncryptionAlgorithm(String provider, String algorithm) {
		props.put(CRYPT_PROVIDER, provider);
		props.put(CRYPT_ALGORITHM, algorithm);
	}

	/**
	 * Writes the same body XML that save encrypts, but without encryption or header, so the file
	 * holds entry passwords as plain XML text.
	 */
	public void export(File filePath) {
    XMLStorageVisitor v = new XMLStorageVisitor();
    for (ManagerItem item: items.getItems()) {
      item.accept(v);
    }
    Document doc = v.getDocument();
    XMLOutputter out = new XMLOutputter();
    try (FileOutputStream fos = new FileOutputStream(filePath)) {
      out.output(doc, fos);
      fos.flush();
    } catch (FileNotFoundException e) {
      throw new S10RException(e);
    } catch (IOException e) {
      throw new S10RException(e);
    }
  }

  /**
   * Reads a file written by export; loadXmlBody clears this container first, so the import
   * replaces the items rather than merging.
   */
  public void importEntries(File filePath) {
    try (FileInputStream is = new FileInputStream(filePath)) {
      loadXmlBody(is);
    } catch (IOException e) {
      throw new S10RException(e);
    }
  }


}
