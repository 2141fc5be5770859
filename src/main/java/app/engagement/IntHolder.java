/*
 * Mutable box holding one drawable resource id, shared by reference.
 */
package app.engagement;

import androidx.annotation.DrawableRes;

public class IntHolder {
    @DrawableRes
    public int value;
    public IntHolder(@DrawableRes int value) {
        this.value = value;
    }
}
