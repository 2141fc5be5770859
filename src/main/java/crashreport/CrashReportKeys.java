/*
 * Fixed camelCase string keys, each marked non-null; compilers inline these literal values into
 * callers.
 */
package crashreport;

import androidx.annotation.NonNull;

public final class CrashReportKeys {
    @NonNull
    public static final String MANUFACTURER = "manufacturer";
    @NonNull
    public static final String MODEL = "model";
    @NonNull
    public static final String CRASH_ID = "crashId";
    @NonNull
    public static final String CRASH_TIME = "crashTime";
    @NonNull
    public static final String META = "meta";
    
}
