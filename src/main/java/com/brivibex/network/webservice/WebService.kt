/*
 * Builds and queues one POST call to this instance's url. Each enqueueRequest wraps the payload
 * and app id in BaseRequest and then BaseMainRequest, and creates a new WebServiceManager carrying
 * respType and serviceListener. It stores the request on that manager through post, then adds the
 * manager to the queue from RequestQueues for the application context. HttpConstants holds
 * process-wide mutable state that WebServiceManager reads and writes: the session cookie, crypto
 * settings and broadcast action names.
 */
package com.brivibex.network.webservice

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.brivibex.network.model.request.BaseMainRequest
import com.brivibex.network.model.request.BaseRequest
import com.brivibex.network.model.response.BaseMainResponse
import com.google.gson.Gson
import T5.RequestQueues
import java.lang.reflect.Type

/**
 * DATA is the payload type delivered to serviceListener, and respType is handed on unchanged to
 * the manager's response parsing.
 */
class WebService<DATA>(
    val url : String,
    private val respType : Type,
    private val serviceListener : IWebServiceObserver<DATA>
) {

    object HttpConstants{

        /**
         * parseNetworkResponse writes this from a Set-Cookie header, and getHeaders sends it as
         * the Cookie header whenever it is non-empty.
         */
        var session = ""

        /**
         * Being reified lets the anonymous TypeToken subclass keep the full generic type, so
         * List<String> stays List<String> instead of being erased to List.
         */
        inline fun <reified T> getTypeToken() : Type{
            return object: TypeToken<T>() {}.type
        }

        /**
         * deliverResponse uses this as both the broadcast action and the extra key when infoID is
         * "EGN006".
         */
        val INVALID_SESSION = "INVALID_SESSION"

        /**
         * deliverResponse broadcasts this action when infoID is "EGN005".
         */
        val INVALID_APP_ID = "INVALID_APP_ID"

        val NETWORK_ERROR = "NETWORK_ERROR"

        /**
         * Gives the complete BaseMainResponse<DATA> type, in the form the constructor's respType
         * expects.
         */
        inline fun <reified DATA> getResponseType() : Type {
            return object : TypeToken<BaseMainResponse<DATA>>() {}.type
        }

        /**
         * A new Gson is created on each call, and the caller's T is an unchecked cast of whatever
         * Gson builds for type.
         */
        fun <T> fromJson(jsonString : String, type: Type) : T{
            return  Gson().fromJson(jsonString, type)
        }

        fun toJsonString(data : Any): String?{
            return Gson().toJson(data)
        }

        // Crypto
        var  isCrypto = false
        var  cryptoKey = ""

        // GCM
        var  isGcmEnable = true
    }




    /**
     * post stores the request that getBody later serializes, so it runs before the manager is
     * queued.
     */
    fun enqueueRequest(mContext: Context,request: Any,appId: String) {
        val baseRequest = BaseRequest(request,appId)
        val mainRequest = BaseMainRequest(baseRequest)
        val serviceManager = WebServiceManager<BaseMainRequest<*>, BaseMainResponse<*>, DATA>(
            this.url, respType, serviceListener
        )
        serviceManager.post(mContext, mainRequest, BaseMainResponse::class.java)
        RequestQueues.getInstance(mContext.applicationContext).add(serviceManager)
    }

    /**
     * The custom headers go into the manager's map first, so getHeaders afterwards overwrites any
     * Content-Type or Cookie entry given here.
     */
    fun enqueueRequest(mContext: Context,request: Any,appId: String,customHeaderMap : HashMap<String,String>) {
        val baseRequest = BaseRequest(request,appId)
        val mainRequest = BaseMainRequest(baseRequest)
        val serviceManager = WebServiceManager<BaseMainRequest<*>, BaseMainResponse<*>, DATA>(
            this.url, respType, serviceListener
        )
        for (item in customHeaderMap.entries){
            serviceManager.addHeader(item.key,item.value)
        }
        serviceManager.post(mContext, mainRequest, BaseMainResponse::class.java)
        RequestQueues.getInstance(mContext.applicationContext).add(serviceManager)
    }


    /**
     * Registering cookieUrl makes this request's parseNetworkResponse save any Set-Cookie header
     * as the shared session.
     */
    fun enqueueRequest(mContext: Context,request: Any,cookieUrl: String,appId: String) {
        val baseRequest = BaseRequest(request,appId)
        val mainRequest = BaseMainRequest(baseRequest)
        val serviceManager = WebServiceManager<BaseMainRequest<*>, BaseMainResponse<*>, DATA>(
            this.url, respType, serviceListener
        )
        serviceManager.post(mContext, mainRequest, BaseMainResponse::class.java)
        serviceManager.addURLtoSaveCookie(cookieUrl)
        RequestQueues.getInstance(mContext.applicationContext).add(serviceManager)
    }



}
