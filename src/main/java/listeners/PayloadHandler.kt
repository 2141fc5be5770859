package listeners

import request.ActionRequest

/**
 * The app's handler for navigation, custom and permission actions; true when the app handled the
 * action itself.
 */
fun interface PayloadHandler {
    fun handle(request: ActionRequest): Boolean
}
