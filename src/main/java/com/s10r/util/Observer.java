/*
 * Callback through which an ObservableSupport delivers each UpdateEvent to registered observers.
 */
package com.s10r.util;

public interface Observer {
    public void update(UpdateEvent event);
}
