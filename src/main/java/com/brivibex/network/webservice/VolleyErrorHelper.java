package com.brivibex.network.webservice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Utility class for error handling from Volley calls
 * */
public final class VolleyErrorHelper {
    @NotNull
    public static final VolleyErrorHelper INSTANCE = new VolleyErrorHelper();

    private VolleyErrorHelper() {}

    /**
     * Determines the type of error i.e. which type of errors need to be handled
     *
     * @param error received VolleyError
     * @return error type as Constant String
     */
    @NotNull
    public  final String getErrorType(@Nullable VolleyError error) {
        if(error instanceof TimeoutError){
            return "Request Time out. Please Retry!";

        }else if(error instanceof ServerError){
            return "Server Error";
        }else if(error instanceof AuthFailureError) {
            return "Authentication Failed";
        }else if(error instanceof NetworkError){
            return  "Network Error";
        }else if(error instanceof NoConnectionError){
            return  "Connection Disconnected";
        }else if(error instanceof ParseError){
            return "Error while parsing";
        }else{
            return "API Service is not available.";
        }
    }


}
