/*
 * An immutable value type holding four int focus targets, one per direction, with value equality,
 * a hash over all four, and copy helpers that build new instances rather than change this one.
 */
package app.focus;

import annotation.NonNull;
import annotation.Nullable;

public final class NextFocusNavigation {

    public NextFocusNavigation(int up, int right, int down, int left) {
        this.up = up;
        this.right = right;
        this.down = down;
        this.left = left;
    }

    public final int getUpNavigation() {
        return this.up;
    }

    public final int getRightNavigation() {
        return this.right;
    }

    public final int getDownNavigation() {
        return this.down;
    }

    public final int getLeftNavigation() {
        return this.left;
    }

    /**
     * getDown, getLeft, getRight and getUp return the same fields as the *Navigation getters
     * above, so either set can be used.
     */
    public final int getDown() {
        return this.down;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getRight() {
        return this.right;
    }

    public final int getUp() {
        return this.up;
    }

    public final int up;

    public final int right;

    public final int down;

    public final int left;

    @Override
    @NonNull
    public String toString() {
        return "NextFocusNavigation(up=" + this.up + ", right=" + this.right + ", down=" + this.down + ", left=" + this.left + ")";
    }

    /**
     * Folds the fields in the order up, right, down, left with multiplier 31, over the same four
     * fields that equals compares, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        return ((((Integer.hashCode(this.up) * 31 + Integer.hashCode(this.right)) * 31 + Integer.hashCode(this.down)) * 31 + Integer.hashCode(this.left)));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof NextFocusNavigation)) {
            return false;
        }
        NextFocusNavigation nextFocusNavigation = (NextFocusNavigation) o;
        if (this.up != nextFocusNavigation.up) {
            return false;
        }
        if (this.right != nextFocusNavigation.right) {
            return false;
        }
        if (this.down != nextFocusNavigation.down) {
            return false;
        }
        return this.left == nextFocusNavigation.left;
    }

    @NonNull
    public final NextFocusNavigation copy(int up, int right, int down, int left) {
        return new NextFocusNavigation(up, right, down, left);
    }

    // Bits of mask select which values are taken from the given instance.
    public static NextFocusNavigation copyWithDefaults(NextFocusNavigation nextFocusNavigation, int up, int right, int down, int left, int mask, Object unused) {
        // Example: mask 5 sets bits 1 and 4, so up and down come from nextFocusNavigation while
        // right and left keep the passed arguments. With mask 0 all four arguments are kept, but
        // nextFocusNavigation must still be non-null because copy is called on it.
        if ((mask & 1) != 0) {
            up = nextFocusNavigation.up;
        }
        if ((mask & 2) != 0) {
            right = nextFocusNavigation.right;
        }
        if ((mask & 4) != 0) {
            down = nextFocusNavigation.down;
        }
        if ((mask & 8) != 0) {
            left = nextFocusNavigation.left;
        }
        return nextFocusNavigation.copy(up, right, down, left);
    }
}
