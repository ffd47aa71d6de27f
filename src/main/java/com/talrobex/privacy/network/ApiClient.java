/*
 * Posts a batch of module payloads to the server in one request and gives each module its part of
 * the reply. A static block builds the device and app parameters once. createBaseObject copies
 * them and adds a timestamp, and requestModules nests each module's data under "modules", encrypts
 * the JSON, derives a URL token from it and posts it as form field "data". A reply counts only
 * with an HTTP success, a non-empty body and errno 0; its "modules" object is then returned,
 * otherwise null. The async variants run the request on a background thread and call onResult on
 * the main thread.
 */
package com.talrobex.privacy.network;

import android.os.Build;
import android.text.TextUtils;

import com.talrobex.framework.utils.EncryptUtils;
import com.talrobex.framework.utils.FileSizeUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.collection.CollectionUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.AppConfig;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.util.CpuUtils;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.MemoryUtil;
import com.talrobex.privacy.util.http.HttpLoggingInterceptor;
import com.talrobex.privacy.util.storage.StorageUtils;
import com.video.cap.common.network.ssl.SslHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a client that posts module data to the server and returns the per-module results
 */
public class ApiClient {

    public interface ApiUrls {
        /**
         * Base URL comes from a system property with a default; UPDATE_URL reads the device mid
         * once, when the interface is initialised.
         */
        String BASE_URL = System.getProperty("hidebox.api.url", "https://api.hidebox.example");
        String INDEX_URL_TEMPLATE = BASE_URL + "/intf/index?token=%s";
        String UPDATE_URL = BASE_URL + "/intf/update?mid=" + DeviceIdUtils.getMid();
    }

    private static final String TAG = "HttpClient";

    private OkHttpClient timeoutClient;
    private OkHttpClient loggingClient;

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private volatile static ApiClient instance;
    private static String baseParams;

    static {
        JSONObject params = new JSONObject();

        try {
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("appVer", AppConfig.VERSION_CODE);
            params.put("channel", "hidebox");
            params.put("mid", DeviceIdUtils.getMid());
            params.put("cpu_id", CpuUtils.getCpuId());
            params.put("ram_size", MemoryUtil.getRamSize());
            params.put("rom_size", FileSizeUtils.formatSize(StorageUtils.getTotalSize()));
            params.put("lang", AppConstants.language);
            params.put("user_country", AppConstants.userCountry);
            params.put("area", "apse");

            baseParams = params.toString();
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Only loggingClient is built here, with its logging level at NONE; the timeout client is
     * built lazily.
     */
    private ApiClient() {
        if (loggingClient == null) {
            loggingClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)).build();
        }
    }

    /**
     * request and block the thread
     */
    private JSONObject requestSingle(ApiModule module) {
        // Blocking call; must not run on the main thread.
        return requestModules(CollectionUtils.asList(new ApiModule[]{module}));
    }

    /**
     * multi reporter
     */
    private JSONObject requestModules(List<ApiModule> moduleList) {
        // A null or empty list returns null without any network call.
        if (CollectionUtils.isEmpty(moduleList)) {
            Logger.error(TAG, "shit, module list is empty");
            return null;
        }

        JSONObject postObj = createBaseObject();

        //combine multi modules to one object
        try {
            JSONObject multiModuleObj = new JSONObject();
            // Modules with an empty name or a null payload are skipped and the rest are still
            // sent; a payload that throws aborts the whole batch, which is caught below and
            // returns null.
            for (ApiModule module : moduleList) {
                if (TextUtils.isEmpty(module.getModuleName())) {
                    Logger.error(TAG, String.format("shit, module %s got empty moduleName", module.getClass().getSimpleName()));
                    continue;
                }
                JSONObject moduleObj = module.buildPostData();
                if (moduleObj == null) {
                    Logger.error(TAG, String.format("shit, module %s post null object", module.getModuleName()));
                    continue;
                }
                multiModuleObj.put(module.getModuleName(), module.buildPostData());
            }
            postObj.put("modules", multiModuleObj);
        } catch (Throwable e) {
            Logger.error(TAG, "shit, construct post data failed, module list: " + moduleList.toString(), e);
            return null;
        }

        // The token depends on the exact encrypted string, so any change to the payload changes
        // the URL.
        String dataStr = encryptPayload(postObj.toString());
        String token = buildToken(dataStr);
        String url = String.format(ApiUrls.INDEX_URL_TEMPLATE, token);
        FormBody body = new FormBody.Builder().add("data", dataStr).build();
        Request request = new Request.Builder().url(url).post(body).build();

        try {
            Response response = getLoggingClient().newCall(request).execute();
            String respStr = response.body().string();

            if (response.isSuccessful() && !TextUtils.isEmpty(respStr)) {
                try {
                    JSONObject respData = new JSONObject(respStr);
                    // A missing errno reads as -1 and therefore as failure.
                    boolean ok = (respData.optInt(ApiKeys.ERRNO_KEY, -1) == 0);
    
                    Logger.info(TAG, String.format("success to get result from acme server, errno=%d, msg=%s", respData.optInt(ApiKeys.ERRNO_KEY, -1), respData.optString(ApiKeys.MSG_KEY)));
    
                    if (ok) {
                        return respData.optJSONObject("modules");
                    }
                } catch (Throwable tw) {
                    Logger.error(TAG, "invalid response: " + respStr, tw);
                }
            } else {
                Logger.error(TAG, "post failed, responseCode:" + response.code() + " str:" + respStr);
            }
        } catch (Throwable tw) {
            Logger.error(TAG, "post failed becoz of unknown reason", tw);
        }

        return null;
    }

    public OkHttpClient getLoggingClient() {
        return loggingClient;
    }

    /**
     * async request, module result posted back through ThreadUtils
     */
    public void reportModuleAsync(final ApiModule module) {
        // respData null gives onResult(false, null); a reply lacking this module's key gives
        // onResult(true, null).
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject respData = requestSingle(module);
                if (module != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject moduleData = null;
                            if (respData != null) {
                                moduleData = respData.optJSONObject(module.getModuleName());
                            }
                            module.onResult(respData != null, moduleData);
                        }
                    });
                }
            }
        });
    }

    public void reportModulesAsync(final List<ApiModule> moduleList) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject respData = requestModules(moduleList);
                if (moduleList != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ApiModule module : moduleList) {
                                JSONObject moduleData = null;
                                if (respData != null) {
                                    moduleData = respData.optJSONObject(module.getModuleName());
                                }
                                module.onResult(respData != null, moduleData);
                            }
                        }
                    });
                }
            }
        });
    }

    public static String encryptPayload(String originText) {
        // Encrypts twice, feeding the first result into the second pass.
        return EncryptUtils.encrypt(EncryptUtils.encrypt(originText));
    }

    /**
     * Only the status is used; the response is closed at once, before isSuccessful is read.
     */
    public boolean executeSucceeded(Request request) {
        try {
            Response response = getLoggingClient().newCall(request).execute();
            response.close();

            return response.isSuccessful();
        } catch (Throwable e) {
            Logger.warn(TAG, e);
        }
        return false;
    }

    public JSONObject requestModule(ApiModule module) {
        if (module != null) {
            List<ApiModule> moduleList = new ArrayList<>(1);
            moduleList.add(module);
            return requestModules(moduleList);
        } else {
            Logger.error(TAG, "shit, module is null");
        }
        return null;
    }

    /**
     * Synchronous; onResult runs on the caller's thread, and the return value is true only when a
     * reply was parsed.
     */
    public boolean reportModules(List<ApiModule> moduleList) {
        JSONObject response = requestModules(moduleList);
        if (moduleList != null) {
            for (ApiModule module : moduleList) {
                JSONObject moduleData = null;
                if (response != null) {
                    moduleData = response.optJSONObject(module.getModuleName());
                }
                module.onResult(response != null, moduleData);
            }
        }
        return (response != null);
    }

    public String executeForString(Request request) {
        try {
            Response response = getLoggingClient().newCall(request).execute();
            String body = response.body().string();

            // The body is returned only for a success status; failures and exceptions give null.
            return response.isSuccessful() ? body : null;
        } catch (Throwable tw) {
            Logger.warn(TAG, tw);
        }
        return null;
    }

    /**
     * Token is digest(prefix + digest(dataStr) + suffix).
     */
    private static String buildToken(String dataStr) {
        String data = EncryptUtils.digest(dataStr);
        StringBuilder sb = new StringBuilder("TOKEN_SALT_PREFIX");
        sb.append(data);
        sb.append("TOKEN_SALT_SUFFIX");
        data = EncryptUtils.digest(sb.toString());
        return data;
    }

    public static JSONObject createBaseObject() {
        try {
            // Parses a fresh object each call so the per-request "t" never touches the shared
            // baseParams string.
            JSONObject baseObj = new JSONObject(baseParams);
            baseObj.put("t", System.currentTimeMillis());
            return baseObj;
        } catch (Throwable tw) {
            Logger.warn(TAG, "build base object failed", tw);
            return null;
        }
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getTimeoutClient() {
        if (timeoutClient == null) {
            SslHelper.SslConfig sslConfig = SslHelper.create(null, null, null);
            // Built on first use: 15-second timeouts, and a pool that keeps at most 3 idle
            // connections alive for 5 minutes.
            timeoutClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager).connectionPool(new ConnectionPool(3, 5, TimeUnit.MINUTES)).build();
        }
        return timeoutClient;
    }
}
