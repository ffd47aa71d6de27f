/*
 * Maps a page host to a host that has script info, and checks urls against that host's regex
 * whitelist. resolve strips leading labels until ScriptInfoProvider returns info with a non-empty
 * type, caching each hit in hostMap. It falls back to COMMON_HOST when nothing matches. analyze
 * parses the resolved host's type as a JSON list of patterns, caches it in resolvedHosts, and
 * reports whether any pattern occurs in the url.
 */
package com.video.cap.analyzer;

import static com.video.cap.analyzer.HostAnalyzer.COMMON_HOST;
import static com.video.cap.analyzer.HostAnalyzerManager.TAG;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.google.gson.reflect.TypeToken;
import com.video.cap.model.CheckResult;
import com.video.cap.model.ResourceInfo;
import com.video.cap.common.util.GsonUtils;
import com.video.cap.common.util.Logger;
import com.video.cap.common.util.MediaUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HostResolver {

    // <host, 匹配规则>
    private final Map<String, String> resolvedHosts = Collections.synchronizedMap(new HashMap<>());
    // <当前host, 服务器匹配的host>
    private final Map<String, String> hostMap = Collections.synchronizedMap(new HashMap<>());
    private ScriptInfoProvider infoProvider;

    /**
     * 初始化动作
     *
     * @param infoProvider 脚本信息提供者
     */
    public HostResolver(ScriptInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }


    /**
     * 当无法匹配的时候，使用公共的脚本
     *
     * @param host host
     * @return host
     */
    private String resolveCommonHost(String host) {
        Logger.debug(TAG, "go to check if have common script in database");
        ResourceInfo info = this.findScriptInfo(COMMON_HOST);
        if (info != null && !TextUtils.isEmpty(info.type) && !TextUtils.isEmpty(info.type)) {
            Logger.debug(TAG, "have common script in database ,and use it-- " + COMMON_HOST);
            return COMMON_HOST;
        } else {
            Logger.debug(TAG, "no script find," +
                    "这种情况一般不会发生，怎么着也得有普通的那种脚本");
        }
        // Returns the unchanged original host when even the common host has no info with a type.
        return host;
    }

    /**
     * 根据host查找脚本配置信息
     *
     * @param host host
     * @return ResourceInfo
     */
    private ResourceInfo findScriptInfo(String host) {
        if (!TextUtils.isEmpty(host)) {
            return infoProvider.getScriptInfo(host);
        }
        return null;
    }

    /**
     * 获取host映射到的服务器配置host
     *
     * @param url host
     * @return 映射后的host
     */
    @WorkerThread
    public String resolve(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only direct hits are cached. A host that falls back to COMMON_HOST, or to itself, is
            // never stored, so every call walks its label chain again.
            String mapHost = hostMap.get(url);
            if (TextUtils.isEmpty(mapHost)) {
                mapHost = resolveHost(url, url);
            }
            return mapHost;
        }
        return url;
    }

    /**
     * url是否命中其host对应的白名单规则
     *
     * @param url url
     * @return 是否命中
     */
    @WorkerThread
    public CheckResult analyze(String url) {
        if (TextUtils.isEmpty(url)) return null;

        String useThisHost = resolve(MediaUtils.getHost(url));
        // Rules are cached per resolved host only after a non-empty type is found. Hosts without
        // rules query the provider on every call.
        String rules = resolvedHosts.get(useThisHost);
        if (TextUtils.isEmpty(rules)) {
            ResourceInfo info = findScriptInfo(useThisHost);
            if (info != null && !TextUtils.isEmpty(info.type)) {
                rules = info.type;
                resolvedHosts.put(useThisHost,rules);
            }
        }
        Logger.debug(TAG, "the website detail rules, host:" + useThisHost + ";rules: " + rules);
        if (!TextUtils.isEmpty(rules)) {
            // The type string must be a JSON array of regex strings, for example ["/watch",
            // "/video/"].
            List<String> rule=GsonUtils.fromJson(rules, new TypeToken<List<String>>() {
            });
            if (rule != null && !rule.isEmpty()) {
                boolean isHit = false;
                for (String pattern : rule) {
                    // Patterns are compiled on each call and tested with find(), so a pattern only
                    // has to occur somewhere in the url. A malformed pattern throws
                    // PatternSyntaxException out of analyze.
                    Pattern urlPattern = Pattern.compile(pattern);
                    if (urlPattern.matcher(url).find()) {
                        isHit = true;
                        break;
                    }
                }

                if (isHit) {
                    Logger.debug(TAG, "the url matches whitelist: " + url);
                    return new CheckResult(true, useThisHost);
                }
            }
        }
        Logger.debug(TAG, "the url don't match  whitelist: " + url);
        // A miss still carries the resolved host, so the caller learns whose rules were applied.
        return new CheckResult(false, useThisHost);
    }

    /**
     * 逐级去掉host最左边的一段，查找有脚本配置的host；都找不到时使用公共host
     *
     * @param originHost 原始host
     * @param serverHost 当前尝试的host
     * @return 匹配到的host
     */
    private String resolveHost(String originHost, String serverHost) {
        // An empty host, or a trailing dot such as "a." stripped down to "", goes straight to the
        // common-host fallback.
        if (TextUtils.isEmpty(serverHost)) {
            return resolveCommonHost(originHost);
        }
        // 检查服务器配置中有没有匹配的
        ResourceInfo info = findScriptInfo(serverHost);
        if (info != null && !TextUtils.isEmpty(info.type)) {
            Logger.debug(TAG, "the web url host map to the server config host, origin:" + originHost + ", server config host:" + serverHost);
            // 找到就保存映射关系
            hostMap.put(originHost, serverHost);
            return serverHost;
        } else {
            // 找不到就去掉最左边的一段
            int foundDotIndex = serverHost.indexOf(".");
            if (foundDotIndex != -1) {
                // 去掉当前的一段
                return resolveHost(originHost, serverHost.substring(foundDotIndex + 1));
            }
            return resolveCommonHost(originHost);
        }
    }

    public void clear() {
        // Afterwards resolve and analyze query the provider again for every host.
        hostMap.clear();
        resolvedHosts.clear();
    }
}
