/*
 * Observer registration methods, implemented by ObservableList through an ObservableSupport.
 */
package com.s10r.util;

public interface Observable {
    public void addObserver(Observer o);
    public void removeObserver(Observer o);
    public void clearObservers();
}
