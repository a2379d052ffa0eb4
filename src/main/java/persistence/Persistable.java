package persistence;

import java.io.Serializable;

import state.SavedState;

/**
 * Interface for classes whose state can be persisted and restored.
 */
public interface Persistable extends Serializable {

    /**
     * @return a copy of this {@link Persistable} object.
     */
    Persistable copy();

    /**
     * Initialises the current object from the given state.
     *
     * @param inState state to restore
     */
    void restore(SavedState inState);
}
