/*
 * Holds the name, description and dates shared by all items, plus the item's own observer list.
 * Each setter stores its value and then calls notifyEdit, which subclasses also call from their
 * own setters, so observers hear of every change. The constructor stamps created with the current
 * time, while lastUpdated stays null until a setter sets it.
 */
package com.s10r.manager.model;

import com.s10r.util.Observable;
import com.s10r.util.ObservableSupport;
import com.s10r.util.Observer;

import java.util.Date;

/**
 * Base of the items a container holds. Every setter notifies EDIT, which the editor, the views
 * and the editor's dirty flag follow.
 */
public abstract class ManagerItem implements Observable {

	/**
	 * Each item has its own observer list; clearObservers empties it without touching the item's
	 * values.
	 */
	private ObservableSupport observers = new ObservableSupport();
	private String name;
	private String description;
	private Date created;
	private Date lastUpdated;

	public ManagerItem(String name) {
		this.name = name;
		this.created = new Date();
	}

	public abstract void accept(DataVisitor visitor);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		notifyEdit();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		notifyEdit();
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
		notifyEdit();
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * Stamps the item as updated now.
	 */
	public void setLastUpdated() {
		// Goes through the Date setter, so stamping also sends an edit notification.
		setLastUpdated(new Date());
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
		notifyEdit();
	}

	/**
	 * Protected so that subclass setters, such as those of PasswordEntry, notify the same
	 * observers.
	 */
	protected void notifyEdit() {
		observers.notifyEdit(this);
	}

	public void addObserver(Observer o) {
		observers.add(o);
	}

	public void removeObserver(Observer o) {
		observers.remove(o);
	}

	public void clearObservers() {
		observers.clear();
	}
}
