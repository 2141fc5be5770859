/*
 * Outcome of a delete-user request: success flag, message and status code.
 */
package network

data class DeleteUserResponse(
    val isSuccess: Boolean,
    val message: String,
    val statusCode: Int
)
