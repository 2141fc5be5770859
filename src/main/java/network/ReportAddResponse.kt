/*
 * Report-add outcome; the response code defaults to 200 and the message to empty.
 */
package network

data class ReportAddResponse(
    val isSuccess: Boolean,
    val responseCode: Int = 200,
    val message: String? = ""
)
