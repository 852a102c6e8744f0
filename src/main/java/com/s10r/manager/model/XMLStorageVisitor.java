/*
 * Builds one JDOM document from items fed to it by their accept calls. The document holds a
 * stylesheet processing instruction, then a content root with an entries element followed by a
 * labels element. Each visit appends one child to the matching element, so visiting order decides
 * the order within each list. The same document serves as the plaintext body of a save and as the
 * export file, and both readers expect its tag names.
 */
package com.s10r.manager.model;

import com.s10r.util.DateUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;

public class XMLStorageVisitor implements DataVisitor {
  private Document doc = new Document();
  /**
   * Kept as fields so each visit can append directly without searching the tree.
   */
  private Element entriesElem;
  private Element labelsElem;

  public XMLStorageVisitor() {
    addStyleSheetRef();
    Element rootElement = new Element("content");
    doc.addContent(rootElement);
    entriesElem = new Element("entries");
    labelsElem = new Element("labels");
    rootElement.addContent(entriesElem);
    rootElement.addContent(labelsElem);
  }
  private void addStyleSheetRef() {
    doc.addContent(new ProcessingInstruction("xml-stylesheet",
        "type='text/css' href='stylesheet.css'"));
  }

  /**
   * Name, id, password, description and usage count are written for every entry. Dates and url are
   * written only when set, matching the readers' null checks. Labels are written by name, one
   * label element each.
   */
  public void visit(PasswordEntry entry) {
    Element entryElem = new Element("entry");
    addChildElem(entryElem, ItemContainer.NAME_TAG, entry.getName());
    addChildElem(entryElem, ItemContainer.ID_TAG, entry.getId());
    addChildElem(entryElem, ItemContainer.PASSWORD_TAG, entry.getPassword());
    addChildElem(entryElem, ItemContainer.DESCRIPTION_TAG, entry.getDescription());
    addChildElem(entryElem, ItemContainer.USAGECNT_TAG, entry.getUsageCnt());
    if (entry.getCreated() != null) {
      addChildElem(entryElem, ItemContainer.CREATED_TAG, DateUtil.format(entry.getCreated()));
    }
    if (entry.getLastUsed() != null) {
      addChildElem(entryElem, ItemContainer.LASTUSED_TAG, DateUtil.format(entry.getLastUsed()));
    }
    if (entry.getLastUpdated() != null) {
      addChildElem(entryElem, ItemContainer.LASTUPDATED_TAG, DateUtil.format(entry.getLastUpdated()));
    }
    if (entry.getLastUpdatedOnSite() != null) {
      addChildElem(entryElem, ItemContainer.LASTUPDATEDONSITE_TAG, DateUtil.format(entry.getLastUpdatedOnSite()));
    }
    if (entry.getUrl() != null) {
      addChildElem(entryElem, ItemContainer.URL_TAG, entry.getUrl());
    }

    for (ItemLabel label: entry.getLabels()) {
      addChildElem(entryElem, ItemContainer.LABEL_TAG, label.getName());
    }

    entriesElem.addContent(entryElem);
  }

  /**
   * Writes the int as decimal text, e.g. 3 becomes "3", which loadEntry parses back with
   * Integer.parseInt.
   */
  private void addChildElem(Element entryElem, String tag, int value) {
    addChildElem(entryElem, tag, value + "");
  }

  private void addChildElem(Element entryElem, String tag, String value) {
    Element elem = new Element(tag);
    elem.setText(value);
    entryElem.addContent(elem);
  }

  /**
   * Returns the document field itself, so later visits still change what the caller holds.
   */
  public Document getDocument() {
    return doc;
  }

  /**
   * Writes only name, description and the two dates for a label; entries refer back to it by name.
   */
  public void visit(ItemLabel label) {

    Element labelElem = new Element("label");
    addChildElem(labelElem, ItemContainer.NAME_TAG, label.getName());
    addChildElem(labelElem, ItemContainer.DESCRIPTION_TAG, label.getDescription());
    if (label.getCreated() != null) {
      addChildElem(labelElem, ItemContainer.CREATED_TAG, DateUtil.format(label.getCreated()));
    }
    if (label.getLastUpdated() != null) {
      addChildElem(labelElem, ItemContainer.LASTUPDATED_TAG, DateUtil.format(label.getLastUpdated()));
    }

    labelsElem.addContent(labelElem);

  }


}
