package app.engagement;

import m.v_2;

/**
 * Mutable int box, so a value can be changed through a shared reference.
 */
public class IntHolder {
    @v_2
    public int value;
    public IntHolder(@v_2 int value) {
        this.value = value;
    }
}
