/*
 * Callback pair: onSuccessfulApi gets a BaseResponse and a DATA value, onFailureApi gets a title
 * and an error code.
 */
package com.brivibex.network.webservice;

import org.jetbrains.annotations.NotNull;

import com.brivibex.network.model.response.BaseResponse;

public interface IWebServiceObserver<DATA> {

    void onSuccessfulApi(@NotNull BaseResponse<?> apiResponse, DATA data);

    void onFailureApi(@NotNull String title, @NotNull String errorCode);

}
