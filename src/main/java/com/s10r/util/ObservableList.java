/*
 * Holds a list of observable items and relays changes to its own observers. add, remove and clear
 * fire ADD, REMOVE or REMOVE_ALL events, and addAll fires a single ADD_ALL with no target. The
 * list registers itself as an observer of each item it holds, from add until remove or clear.
 * Every event an item raises therefore reaches update and is passed on unchanged.
 */
package com.s10r.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Observable list to listen for:
 * - changes of items in the list
 * - addition / remove of items
 * - clear
 *
 */
public class ObservableList<T extends Observable> implements Observable, Observer {
    private ObservableSupport observers = new ObservableSupport();
    private List<T> items = new ArrayList<T>();

    public ObservableList() {
    }

    public ObservableList(List<T> newItems) {
        // Observers can only join after construction, so the ADD events fired here reach nobody.
        for (T item : newItems) {
            add(item);
        }
    }

    public T get(int i) {
        return items.get(i);
    }

    public void add(T item) {
        items.add(item);
        item.addObserver(this);
        observers.notify(UpdateEvent.Type.ADD, item);
    }

    public void addAll(Collection<T> c) {
        items.addAll(c);
        for (T item : c) {
            item.addObserver(this);
        }
        observers.notify(UpdateEvent.Type.ADD_ALL, null);
    }

    public int size() {
        return items.size();
    }

    public void remove(T item) {
        items.remove(item);
        item.removeObserver(this);
        observers.notify(UpdateEvent.Type.REMOVE, item);
    }

    public void clear() {
        // Items are detached before the list is emptied, because afterwards the list no longer
        // holds them.
        removeObserverFromItems(this);
        items.clear();
        observers.notify(UpdateEvent.Type.REMOVE_ALL, null);
    }

    private void removeObserverFromItems(Observer observer) {
        for (T item : items) {
            item.removeObserver(observer);
        }
    }

    public Object[] toArray() {
        return items.toArray();
    }

    public List<T> toList() {
        // Returns the backing list itself, as getItems does, so changes made through it skip both
        // events and item registration.
        return items;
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

    public void update(UpdateEvent event) {
        observers.notify(event);
    }

    public List<T> getItems() {
        return items;
    }

    public Iterator<T> getItemIterator() {
        return items.iterator();
    }

    public boolean contains(Object obj) {
        return items.contains(obj);
    }
}
