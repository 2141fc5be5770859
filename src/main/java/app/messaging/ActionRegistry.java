/*
 * Keeps one process-wide list of InAppAction objects.
 */
package app.messaging;

import model.InAppAction;

import java.util.ArrayList;
import java.util.List;

import annotation.NonNull;

public final class ActionRegistry {

    @NonNull
    public static final ActionRegistry instance = new ActionRegistry();

    @NonNull
    public static final List<InAppAction> actions = new ArrayList<>();

    /**
     * Returns the static list, so every caller, through any instance, sees and changes the same
     * entries.
     */
    @NonNull
    public final List<InAppAction> getActions() {
        return actions;
    }
}
