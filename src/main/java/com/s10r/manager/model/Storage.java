/*
 * Static entry points over ItemContainer's file operations. load first tries the header-and-body
 * format and, on an S10RException, rereads the file with LegacyLoader. A file that neither reader
 * accepts therefore fails with LegacyLoader's exception. Save, export and import delegate
 * directly.
 */
package com.s10r.manager.model;

import com.s10r.util.S10RException;

import java.io.File;

public class Storage {

	public static ItemContainer load(File filePath, String password) {
    try {
    	ItemContainer container = new ItemContainer();
    	container.load(filePath, password);
      return container;
    } catch (S10RException e) {
    	ItemContainer container = LegacyLoader.load(filePath, password);
    	System.out.println("loaded legacy (pre-0.7) file");
      return container;
    }
  }

	public static void save(ItemContainer entries, File filePath, String password) {
	  entries.save(filePath, password);
	}

	public static void save(ItemContainer entries, String filePath, String password) {
	  save(entries, new File(filePath) ,password);
	}


  public static void exportEntries(ItemContainer entries, File filePath) {
  	entries.export(filePath);
  }

  public static ItemContainer importEntries(File filePath) {
  	ItemContainer container = new ItemContainer();
  	container.importEntries(filePath);
  	return container;
  }

}
