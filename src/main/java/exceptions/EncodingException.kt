/*
 * Its UnsupportedEncodingException parent is an IOException, so handlers catching IOException also
 * catch it.
 */
package exceptions

import java.io.UnsupportedEncodingException

class EncodingException(message: String) : UnsupportedEncodingException(message)
