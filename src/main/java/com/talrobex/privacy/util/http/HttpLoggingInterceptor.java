package com.talrobex.privacy.util.http;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;

/**
 * logging capabilities.
 *
 * <p>The request, response and individual headers of each request are logged.
 *
 * <p>The default {@link HttpLogger} prints via {@link LogUtils}.  {@link
 * HttpLogger} may be implemented to customize the output.
 */
public final class HttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    /**
     * An HTTP request and response logger.
     */
    public interface HttpLogger {
        /**
         * Default implementation of {@link HttpLogger} that forwards messages to {@link LogUtils}.
         */
        HttpLogger DEFAULT = LogUtils::info;

        void log(String message);
    }

    /**
     * Describes the request and response items to log.
     */
    public enum Level {
        /**
         * No log.
         */
        NONE,

        /**
         * Logs request and response lines.
         */
        BASIC,

        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,

        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         */
        BODY
    }

    private final HttpLogger logger;

    /**
     * Volatile so a setLevel call from another thread is seen by later calls without locking.
     */
    private volatile Level level = Level.NONE;

    /**
     * Creates a new request and response logging interceptor.
     */
    public HttpLoggingInterceptor() {
        this(HttpLogger.DEFAULT);
    }

    /**
     * Creates a new request and response logging interceptor which publishes received messages to the
     * given {@code logger}.
     */
    public HttpLoggingInterceptor(HttpLogger logger) {
        this.logger = logger;
    }

    /**
     * Sets the level.
     *
     * @param level the new level
     * @return this interceptor for chaining.
     */
    public HttpLoggingInterceptor setLevel(Level level) {
        // Null is rejected so intercept never has to check for it; NONE is the way to turn logging
        // off.
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once so a concurrent setLevel cannot mix levels within one exchange.
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The connection is null when this runs as an application interceptor, and HTTP/1.1 is
        // then assumed.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
        if (!logHeaders && hasRequestBody) {
            // contentLength is -1 when unknown, which gives "(-1-byte body)".
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. When not
                // already present, force them to be included (if available) so their values are known.
                if (requestBody.contentType() != null) {
                    logger.log("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logger.log("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logger.log(name + ": " + headers.value(i));
                }
            }

            // Encoded bodies such as gzip are not dumped. Otherwise the whole request body is
            // first copied into memory.
            if (logBody && hasRequestBody && !bodyEncoded(request.headers())) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = UTF8_CHARSET;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8_CHARSET);
                }

                logger.log("");
                // A binary body prints only the blank separator line.
                if (isPlaintext(buffer) && charset != null) {
                    logger.log("Request body -> " + buffer.readString(charset));
                }
            }
        }

        // Timing covers only the rest of the chain, not the logging above.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The failure is logged and rethrown unchanged, so callers see the same exception.
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        // A -1 length (unknown) is kept as is and still counts as non-empty below.
        long contentLength = responseBody != null ? responseBody.contentLength() : 0L;
        logger.log("<-- " + response.code() + ' ' + response.message()
                + " cast: ("
                + tookMs + "ms"
                + ") " + response.request().url());

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log(headers.name(i) + ": " + headers.value(i));
            }

            if (!logBody || !HttpHeaders.hasBody(response)) {
                logger.log("<-- END HTTP");
            } else if (bodyEncoded(response.headers())) {
                logger.log("<-- END HTTP (encoded body omitted)");
            } else if (responseBody != null) {
                BufferedSource source = responseBody.source();
                // Pulls the whole body into the source's buffer. The caller later reads these same
                // buffered bytes.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.getBuffer();

                Charset charset = UTF8_CHARSET;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8_CHARSET);
                    } catch (UnsupportedCharsetException e) {
                        logger.log("");
                        logger.log("Couldn't decode the response body; charset is likely malformed.");
                        logger.log("<-- END HTTP");

                        // The response is still returned intact; only the logging stops.
                        return response;
                    }
                }

                if (!isPlaintext(buffer)) {
                    logger.log("");
                    logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    return response;
                }

                // A declared length of zero skips the text but still logs the byte count.
                if (contentLength != 0) {
                    logger.log("");
                    if (charset != null) {
                        // Cloned so that reading the text does not consume the buffer the caller
                        // will read.
                        logger.log("Response body -> " + buffer.clone().readString(charset));
                    }
                }

                logger.log("<-- END HTTP (" + buffer.size() + "-byte body)\n ");
            }
        }

        return response;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and 16 code points, so a large body is judged by its start.
            // Newline, tab and other whitespace controls do not mark it binary.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Any Content-Encoding other than identity, compared ignoring case, counts as encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }


}
