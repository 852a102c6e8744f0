/*
 * Keeps observers in registration order and skips any already present by equals. Each event is
 * delivered to them in that order, and notifyEdit and the two-argument notify first wrap the
 * object in an UpdateEvent.
 */
package com.s10r.util;

import java.util.ArrayList;
import java.util.List;

public class ObservableSupport {
    protected List<Observer> observers = new ArrayList<Observer>();

    public void add(Observer o) {
        if (!contains(o)) {
            observers.add(o);
        }
    }

    public boolean contains(Observer o) {
        return observers.contains(o);
    }

    public void remove(Observer o) {
        observers.remove(o);
    }

    public void clear() {
        observers.clear();
    }

    public void notify(UpdateEvent event) {
        // The ArrayList iterator fails if an observer adds or removes observers from within
        // update.
        for (Observer observer : observers) {
            observer.update(event);
        }
    }

    public void notifyEdit(Object obj) {
        notify(UpdateEvent.Type.EDIT, obj);
    }

    public void notify(UpdateEvent.Type type, Object obj) {
        notify(new UpdateEvent(type, obj));
    }
}
