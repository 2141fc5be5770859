package common;

public final class IntLookup {
    // Returns the entry whose zero-based position equals the argument, or 1 if none does.
    public static int lookupValue(int value) {
        int[] values = {1, 2, 3, 4, 5, 6};

        for (int i = 0; i < 6; ++i) {
            int entry = values[i];
            // No entry is 0, so each entry matches value entry - 1. For example, 0 gives 1 and 5
            // gives 6.
            if ((entry == 0 ? null : entry - 1) == value) {
                return entry;
            }
        }

        return 1;
    }
}
