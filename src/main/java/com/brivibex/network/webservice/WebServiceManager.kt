/*
 * Runs a Volley POST request (method 1) and routes its outcome to an IWebServiceObserver. post
 * stores the request and response class, and Volley then calls getHeaders and getBody.
 * parseNetworkResponse rejects non-200 statuses, may store the session cookie, decodes the body
 * and passes it through Encryption. deliverResponse builds RESPONSE by reflection, parses it with
 * responseType and dispatches on infoID to the listener or to local broadcasts. Transport errors
 * reach the listener through deliverError.
 */
package com.brivibex.network.webservice

import android.content.Context
import android.content.Intent
import android.util.Log
import com.brivibex.network.Encryption
import com.brivibex.network.R
import com.brivibex.network.model.request.APIRequest
import com.brivibex.network.model.response.APIResponse
import com.brivibex.network.model.response.BaseResponse
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.google.gson.JsonParseException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * The StringRequest listeners are null because this class overrides deliverResponse and
 * deliverError itself.
 */
class WebServiceManager<REQUEST : APIRequest, RESPONSE : APIResponse, DATA>(
    url: String,
    val responseType : Type,
    val listener : IWebServiceObserver<DATA>
) : StringRequest(
    1,
    url,
    null,
    null
){

  private var DEFAULT_RETRY_TIMES = 0


  /**
   * DEFAULT_RETRY_TIMES is declared above this block, so it is already 0 here: a 60000 ms timeout,
   * no retries and a backoff multiplier of 1.
   */
  init {
    retryPolicy = DefaultRetryPolicy(60000, DEFAULT_RETRY_TIMES, 1f)
  }








  private val SUCCESS_CODE = 200
  private val READ_TIMEOUT = 60000
  private val CONNECTION_TIME_OUT = 30000
  private val CONTENT_TYPE = "application/json"
  private val COOKIE = "Cookie"
  private val SET_COOKIE = "Set-Cookie"

  private var mContext: Context?= null
  private var request: REQUEST? = null
  private lateinit var respClass: Class<RESPONSE>
  private var requestHeaders : HashMap<String,String> = HashMap()
  /**
   * A non-empty list is what allows parseNetworkResponse to save the Set-Cookie header.
   */
  private var urlContainsCookies: ArrayList<String> = ArrayList()

  fun addHeader(key : String,value : String){
    requestHeaders.put(key,value)
  }

  fun addURLtoSaveCookie(value : String){
    urlContainsCookies.add(value)
  }


  /**
   * The empty infoID marks a transport failure, and the message passed is the error type from
   * VolleyErrorHelper.
   */
  override fun deliverError(error: VolleyError) {
    super.deliverError(error)
    val errorCode = VolleyErrorHelper.INSTANCE.getErrorType(error)
    listener.onFailureApi("", errorCode)
  }


  override fun getBody(): ByteArray {
    Log.e("WebServiceManager", "Service URL : "+url)
    Log.e("WebServiceManager", "Service Request Body : "+request.toString())
    // The bytes sent are REQUEST.toString(), encoded as UTF-8, which is Kotlin's default charset
    // for toByteArray.
    return request.toString().toByteArray()
  }

  /**
   * The same map is changed in place on each call, so the added entries stay in it.
   */
  override fun getHeaders(): MutableMap<String, String> {
    requestHeaders["Content-Type"] = CONTENT_TYPE
    if (WebService.HttpConstants.session!!.length > 0) requestHeaders[COOKIE] = WebService.HttpConstants.session

    return requestHeaders
  }


  override fun parseNetworkResponse(response: NetworkResponse): Response<String>? {
    // A non-200 status is returned as an error Response, which deliverError reports.
    if (response.statusCode != SUCCESS_CODE) {

      return Response.error(VolleyError(response))
    }
    val c = response.headers
    // The cookie is stored only when a URL was registered and the response has Set-Cookie, and
    // clearing the list stops a second save.
    if (url!=null&&url.isNotEmpty()&&urlContainsCookies.size>0&&c!=null&&c.containsKey(SET_COOKIE)) {
      val rawCookies = c[SET_COOKIE]
      WebService.HttpConstants.session = rawCookies.toString()
      urlContainsCookies.clear()
    }
    var parsed = ""
    try {
      // The charset comes from the Content-Type header, and HttpHeaderParser falls back to
      // ISO-8859-1 when none is given.
      parsed = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers))!!)
    } catch (e: UnsupportedEncodingException) {
      e.printStackTrace()
    }
    return Response.success(Encryption.checkAndDecryptResponse(parsed), HttpHeaderParser.parseCacheHeaders(response))
  }

  /**
   * respClass is lateinit, so deliverResponse needs this call to have run first.
   */
  fun post(
      mContext: Context?, request: REQUEST, respClass: Class<RESPONSE>) {
    this.mContext = mContext
    this.request = request
    this.respClass = respClass
  }

  /**
   * This replaces the whole header map rather than merging into it, dropping entries added
   * earlier.
   */
  fun addHeader(requestHeadersMap: HashMap<String, String>) {
    this.requestHeaders = requestHeadersMap

  }

  override fun deliverResponse(response: String?) {
    if (response != null) {
      try {
        Log.e("Final Response", response)
        // This calls the first declared constructor with the response text, which assumes that
        // constructor takes a single String.
        val response1 = respClass!!.constructors[0].newInstance(response) as RESPONSE
        val mainResponse = response1.parse(responseType)

        // When the parsed wrapper has no response, nothing is reported to the listener.
        val baseResponse: BaseResponse<DATA> = (mainResponse.response ?: return) as BaseResponse<DATA>

        // For "0" the listener hears only if data is non-null. For other codes onFailureApi fires
        // only if infoMsg is non-null, so an "E1" code without infoMsg is silently dropped.
        when (baseResponse?.infoID) {
          "0" -> {
            if (baseResponse?.data != null) {
              listener!!.onSuccessfulApi(
                  baseResponse,  baseResponse?.data!!)
            }
          }
          "EGN005" -> {
            val intent = Intent(WebService.HttpConstants.INVALID_APP_ID)

            LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(intent)
          }
          "EGN006" -> {

            val intent = Intent(WebService.HttpConstants.INVALID_SESSION).putExtra(WebService.HttpConstants.INVALID_SESSION, baseResponse?.infoMsg)

            LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(intent)
          }
          else -> baseResponse?.infoMsg?.let { listener!!.onFailureApi(baseResponse.infoID, it) }
        }
      } catch (e: IllegalAccessException) {
        listener?.onFailureApi("", "Something went wrong!")
        e.printStackTrace()
      } catch (e: InstantiationException) {
        listener?.onFailureApi("", "Something went wrong!")
        e.printStackTrace()
      } catch (e: JsonParseException) {
        listener?.onFailureApi("", "Something went wrong!")
        e.printStackTrace()
      }

    }
  }
}
