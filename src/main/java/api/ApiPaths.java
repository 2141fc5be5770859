package api;

import Mj.l_2;

/**
 * Relative endpoint paths and the API host.
 */
public final class ApiPaths {

    /**
     * Only configPath ends with a slash, so anything appended to it must not start with one.
     */
    @l_2 public static final String configPath = "v3/sdkconfig/android/";
    /**
     * A plain word, not an endpoint path like its neighbours.
     */
    @l_2 public static final String platform = "platform";
    @l_2 public static final String loggingPath = "v1/sdk_logging/android";
    @l_2 public static final String reportPath = "v2/sdk/report";
    @l_2 public static final String sendReportAddCallPath = "integration/send_report_add_call";
    @l_2 public static final String devicePath = "v2/sdk/device";
    @l_2 public static final String authenticatePath = "gatekeepersdk/v1/authenticate";
    @l_2 public static final String verifyPath = "gatekeepersdk/v1/verify";
    @l_2 public static final String enrolPath = "v2/device/enrol";
    @l_2 public static final String unenrolPath = "v2/device/derol";
    @l_2 public static final String deleteCustomerPath = "v1/sdk/customer/delete";

    /**
     * Bare host name with no scheme, port or slash; the paths above carry no leading slash.
     */
    @l_2 public static final String host = "api.gateway.example";

    @l_2 public static final String authorityPath = "v1/authority";
}
