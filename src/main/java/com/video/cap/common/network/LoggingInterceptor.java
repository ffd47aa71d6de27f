/*
 * Logs each HTTP exchange after it completes: the request URL and headers, then the status code
 * with the full response body read as a string. Reading the body consumes it, so the response is
 * rebuilt with a new body that holds the same text and content type before it is returned down the
 * chain.
 */
package com.video.cap.common.network;

import java.io.IOException;

import com.video.cap.common.util.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {

    private static final String LOG_TAG = "okHttp";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        Response response = chain.proceed(request);

        if (response != null) {
            Logger.debug(LOG_TAG, "----------------start-------------------------");
            Logger.debug(LOG_TAG, "request url complete: " + request.url());
            if (request.headers() != null) {
                Logger.debug(LOG_TAG, "headers: " + request.headers().toString());
            }

            // string() reads the whole body into memory and closes it, so the original body cannot
            // be read again; that is why the response is rebuilt below.
            String bodyString = response.body().string();

            Logger.debug(LOG_TAG, String.format("response status: %s, message: %s",
                    response.code(),
                    bodyString));
            // The body was consumed above, so rebuild the response with a fresh copy of it.
            MediaType contentType = response.body().contentType();
            response = response.newBuilder()
                    .body(ResponseBody.create(contentType, bodyString))
                    .build();
        }

        return response;
    }
}
