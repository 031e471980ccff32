/*
 * Posts SDK requests as URL-encoded forms through a Retrofit service built for the current server
 * address and decodes the answers with Gson into ResultContent. Each call subscribes on an IO
 * thread and delivers onNext, onError and onComplete on the main thread through a Handler-backed
 * scheduler, so observers may touch views and toasts. The service is cached and is rebuilt only
 * when GameConfig.serverUrl() changes.
 */
package com.talvemex.fqgamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultInitBody;
import com.talvemex.fqgamesdk.config.GameConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Sends the SDK's requests as form posts to the server the setting names, on an IO thread, and
 * hands the answer (or the error) to the observer on the main thread.
 */
public class RetrofitUtils {
    private static final RetrofitUtils INSTANCE = new RetrofitUtils();

    public static RetrofitUtils getInstance() {
        return INSTANCE;
    }

    interface SdkService {
        @FormUrlEncoded
        @POST
        Observable<ResultContent<ResultInitBody>> init(@Url String path, @FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST
        Observable<ResultContent<JSONObject>> send(@Url String path, @FieldMap Map<String, String> fields);
    }

    /**
     * Posting to a main-looper Handler runs every delivered event on the main thread in the order
     * it was posted.
     */
    private final Scheduler mainThread = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
                @Override
                public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    if (!json.isJsonObject()) {
                        return new JSONObject();
                    }
                    try {
                        return new JSONObject(json.toString());
                    } catch (JSONException e) {
                        throw new JsonParseException(e);
                    }
                }
            })
            .create();

    /**
     * serviceUrl and service change together, under the lock in service().
     */
    private String serviceUrl;
    private SdkService service;

    /**
     * The server address is read at each request; the service is rebuilt when it changed.
     */
    private synchronized SdkService service() {
        String url = GameConfig.serverUrl();
        // Retrofit requires the base URL to end with "/", so a server address without one makes
        // the build throw.
        if (service == null || !url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(SdkService.class);
            serviceUrl = url;
        }
        return service;
    }

    public void init(RequestBuilder.Request request, Observer<ResultContent<ResultInitBody>> observer) {
        // service() runs on the caller's thread; only the HTTP call itself moves to the IO
        // scheduler.
        service().init(request.path, request.fields)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(observer);
    }

    public void sendServer(RequestBuilder.Request request, Observer<ResultContent<JSONObject>> observer) {
        service().send(request.path, request.fields)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(observer);
    }
}
