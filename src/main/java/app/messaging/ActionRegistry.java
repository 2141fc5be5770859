package app.messaging;

import app.actions.Action;

import java.util.ArrayList;
import java.util.List;

import annotation.NonNull;

public final class ActionRegistry {

    @NonNull
    public static final ActionRegistry instance = new ActionRegistry();

    /**
     * One static list shared by every caller; it is not synchronized.
     */
    @NonNull
    public static final List<Action> actions = new ArrayList<>();

    @NonNull
    public final List<Action> getActions() {
        return actions;
    }
}
