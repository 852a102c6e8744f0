package com.s10r.util;

/**
 * Update Event
 *
 */
public class UpdateEvent {
    /**
     * ObservableList sends ADD_ALL and REMOVE_ALL with a null target. The other types carry the
     * affected object.
     */
    public static enum Type {REMOVE, ADD, EDIT, REMOVE_ALL, ADD_ALL}

    /**
     * Type of the event
     */
    private Type type;

    /**
     * The object the event refers to, may be null
     */
    private Object targetObject;

    public UpdateEvent(Type type, Object targetObject) {
        this.type = type;
        this.targetObject = targetObject;
    }

    public Object getTargetObject() {
        return targetObject;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Event(type = " + type + ", " +
                "targetObject = " + targetObject +
                ")";
    }
}
