/*
 * Server rules for parsing video pages, as a list of RuleConfig entries. Each entry has a domain,
 * a script URL with its MD5, a site type and detail rules.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;
import com.talrobex.privacy.work.browser.GsonUtils;

import java.util.List;

/**
 * 服务端配置解析视频规则
 */
public class BrowserVideoRulesResponse {

	@SerializedName("list")
	private List<RuleConfig> mConfigs;

	public List<RuleConfig> getConfigs() {
		return mConfigs;
	}

	public static class RuleConfig {
		@SerializedName("domain")
		private String mDomain;
		@SerializedName("js_md5")
		private String mMd5;
		@SerializedName("detail_rule")
		private List<String> mRules;
		@SerializedName("js_url")
		private String mUrl;
		@SerializedName("site_type")
		private String mWebAppType;

		public String getDomain() {
			return mDomain;
		}

		public String getMd5() {
			return mMd5;
		}

		public String getRules() {
			// Serializes the rule list back to JSON through GsonUtils, and a null result becomes
			// an empty string, so this getter never returns null.
			String json = GsonUtils.toJson(mRules);
			if (null == json) {
				return "";
			}
			return json;
		}

		public String getUrl() {
			return mUrl;
		}

		public String getWebAppType() {
			return mWebAppType;
		}
	}
}
