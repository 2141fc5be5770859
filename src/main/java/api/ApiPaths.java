/*
 * Holds relative endpoint paths, a platform key and the bare host name as compile-time string
 * constants. Because they are static final literals, the compiler copies them into calling
 * classes, so a changed value reaches a caller only after that caller is recompiled.
 */
package api;

import androidx.annotation.NonNull;

/**
 * Relative endpoint paths and the API host.
 */
public final class ApiPaths {

    /**
     * Unlike the other paths, this one ends with a slash.
     */
    @NonNull public static final String configPath = "v3/sdkconfig/android/";
    @NonNull public static final String platform = "platform";
    @NonNull public static final String loggingPath = "v1/sdk_logging/android";
    @NonNull public static final String reportPath = "v2/sdk/report";
    @NonNull public static final String sendReportAddCallPath = "integration/send_report_add_call";
    @NonNull public static final String devicePath = "v2/sdk/device";
    @NonNull public static final String authenticatePath = "gatekeepersdk/v1/authenticate";
    @NonNull public static final String verifyPath = "gatekeepersdk/v1/verify";
    @NonNull public static final String enrolPath = "v2/device/enrol";
    @NonNull public static final String unenrolPath = "v2/device/derol";
    @NonNull public static final String deleteCustomerPath = "v1/sdk/customer/delete";

    /**
     * Only a host name, with no scheme, port or trailing slash.
     */
    @NonNull public static final String host = "api.gateway.example";

    @NonNull public static final String authorityPath = "v1/authority";
}
