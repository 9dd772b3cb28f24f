/*
 * Declares one upload call: a POST of a raw body to the base address itself, completing without a
 * response body.
 */
package by.teltavik.gandlyarok.data.cloud;

import io.reactivex.Completable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IApiService {
    @POST("./")
    Completable sendOperationInfo(@Body RequestBody operationInfoBin);
}
