/*
 * Wraps an object in a weak reference, so holding the wrapper doesn't keep the object alive.
 * Alongside it sits an active flag, a timestamp, an id, a label, and the CallerInfo of the
 * object's class, taken once at construction. Equality and hashing use the id alone, so wrappers
 * act as keys by id.
 */
package com.normezo.sdk;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to a target object together with an active flag,
 * a timestamp, an id, a label and the page of the target's class.
 *
 * @param <T>
 */
final class WeakTargetRef<T>  {
    private WeakReference<T> target;
    private boolean active;
    private long timestamp;
    private String id;
    private String label;

    private CallerInfo page;

    WeakTargetRef(T target, boolean active, long timestamp, String id) {
        this(target, active, timestamp, id, null);
    }

    WeakTargetRef(T target, boolean active, long timestamp, String id, String label) {
        this.target = new WeakReference<T>(target);
        this.active = active;
        this.timestamp = timestamp;
        this.id = id;
        this.label = label;
        // The page is taken from the target's class while the target is still strongly held, so
        // getPage still works after collection; a null target throws here.
        this.page = new CallerInfo(target.getClass());
    }

    T getTarget() {
        // Returns null once the target has been garbage-collected.
        return target != null ? target.get() : null;
    }

    boolean isActive() {
        return active;
    }

    long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on id, which matches equals; a null id hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeakTargetRef other = (WeakTargetRef) obj;
        // Two wrappers with the same id, including both null, are equal even when they hold
        // different targets.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return getId();
    }

	public CallerInfo getPage() {
		return page;
	}
}
