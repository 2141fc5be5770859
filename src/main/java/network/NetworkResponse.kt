package network

/**
 * The outcome of a server call: the response body on a 2xx answer, else the status code (-100 when
 * no answer came) and the body.
 */
sealed class NetworkResponse

class NetworkSuccess(val body: String) : NetworkResponse()

class NetworkFailure(val code: Int, val body: String) : NetworkResponse()
