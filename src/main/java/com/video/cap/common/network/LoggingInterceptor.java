package com.video.cap.common.network;

import java.io.IOException;

import com.video.cap.common.util.Logger;

import l.c0;
import l.e0;
import l.f0;
import l.w;
import l.x;

/**
 * Logs each call under the "okHttp" tag, after the rest of the chain has answered.
 */
public class LoggingInterceptor implements w {

    private static final String LOG_TAG = "okHttp";

    @Override
    public e0 intercept(w.a chain) throws IOException {

        c0 request = chain.request();

        e0 response = chain.a(request);

        // A null result skips logging and is passed back as it came.
        if (response != null) {
            Logger.debug(LOG_TAG, "----------------start-------------------------");
            Logger.debug(LOG_TAG, "request url complete: " + request.h());
            if (request.c() != null) {
                Logger.debug(LOG_TAG, "headers: " + request.c().toString());
            }

            // The whole body is read into one string here, so it is held in memory at once.
            String bodyString = response.b().string();

            Logger.debug(LOG_TAG, String.format("response status: %s, message: %s",
                    response.o(),
                    bodyString));
            // The body was consumed above, so rebuild the response with a fresh copy of it.
            x contentType = response.b().contentType();
            response = response.G()
                    .a(f0.create(contentType, bodyString))
                    .a();
        }

        return response;
    }
}
