/*
 * Builds a Retrofit client for the posting endpoint whose base address is passed in. It pairs an
 * OkHttp client, with a logging interceptor and 30-second connect and read timeouts, with Gson
 * conversion limited to fields marked with @Expose and RxJava 2 call adaptation, so IApiService
 * methods return Completable streams.
 */
package by.teltavik.gandlyarok.data.cloud;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiService {

    public static IApiService generateService(String POST_ADD){

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but logs nothing; raise it to see request
        // and response traffic.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();


        // Retrofit rejects a base address that does not end with a slash, and the relative path in
        // IApiService resolves against it.
        return new Retrofit.Builder()
                .baseUrl(POST_ADD)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder()
                                .setPrettyPrinting()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(IApiService.class);
    }
}
