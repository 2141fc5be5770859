/*
 * The two HTTP verbs a request can use: GET and POST.
 */
package network

enum class HttpMethod {
    GET,
    POST
}
