/*
 * Holds the core library's settings as an immutable object: URLs and hosts, update-check
 * credentials, an analytics switch and listener, and debug and environment flags. Values are
 * gathered on the nested Builder through chained setters. The private constructor copies them once
 * into final fields when build() runs, so a config never changes after creation. Anything not set
 * stays null for strings and the listener and false for flags. One Builder can produce several
 * configs, and later setter calls affect only configs built afterwards.
 */
package com.talsaza.femas.common.bean;

import com.talsaza.femas.common.interfaces.IFmAnalyticsListener;

import java.io.Serializable;

/**
 * Femas 核心库的 基础配置
 */
@SuppressWarnings("WeakerAccess")
public class FmBaseConfig implements Serializable {

	/**
	 * Countly  AppKey
	 */
	private final String countlyKey;
	
	/**
	 * App 升级检查链接
	 */
	private final String appUpdateHost;
	
	/**
	 * App 升级检查的AppKey
	 */
	private final String appUpdateKey;
	
	/**
	 * App 升级检查的 AppSecret
	 */
	private final String appUpdateSecret;
	
	/**
	 * 是否自动检查更新
	 */
	private final boolean isAutoCheckUpdate;
	
	/**
	 * 是否是开发环境
	 */
	private final boolean isDevEnvironment;
	
	/**
	 * 是否开启调试模式
	 */
	private final boolean enableDebug;

	/**
	 * 基础交易接口
	 */
	private final String tradeUrl;

	/**
	 * 基础业务接口
	 */
	private final String queryUrl;

	/**
	 * 业务接口,条件单相关
	 */
	private final String conditionUrl;

	/**
	 * 业务接口 通用
	 */
	private final String businessHost;

	/**
	 * 数据统计库的监听器
	 */
	private final IFmAnalyticsListener analyticsListener;

	/**
	 * 是否启用数据统计库
	 */
	private final boolean isEnableAnalytic;

	/**
	 * May be null when no listener was set; isEnableAnalytic is a separate flag and is not derived
	 * from it.
	 */
	public IFmAnalyticsListener getAnalyticsListener() {
		return analyticsListener;
	}

	public String getAppUpdateHost() {
		return appUpdateHost;
	}

	public String getAppUpdateKey() {
		return appUpdateKey;
	}

	public String getAppUpdateSecret() {
		return appUpdateSecret;
	}

	public String getBusinessHost() {
		return businessHost;
	}

	public String getConditionUrl() {
		return conditionUrl;
	}

	public String getCountlyKey() {
		return countlyKey;
	}

	public String getQueryUrl() {
		return queryUrl;
	}

	public String getTradeUrl() {
		return tradeUrl;
	}

	public boolean isAutoCheckUpdate() {
		return isAutoCheckUpdate;
	}

	public boolean isDevEnvironment() {
		return isDevEnvironment;
	}

	public boolean isEnableAnalytic() {
		return isEnableAnalytic;
	}

	public boolean isEnableDebug() {
		return enableDebug;
	}

	/**
	 * Each setter returns this so calls chain; setters may be called in any order and repeated,
	 * with the last value winning.
	 */
	public static class Builder implements Serializable {

		private String countlyKey;
		private String appUpdateHost;
		private String appUpdateKey;
		private String appUpdateSecret;

		private String tradeUrl;
		private String queryUrl;
		private String conditionUrl;
		private String businessHost;

		private boolean isDevEnvironment;
		private boolean isAutoCheckUpdate;
		/**
		 * All flags default to false, so debug, dev environment, automatic update checks and
		 * analytics stay off unless switched on.
		 */
		private boolean enableDebug;

		private boolean isEnableAnalytic;
		/**
		 * Held by reference and handed to the config as is, so every config built from this
		 * Builder shares the same listener object.
		 */
		private IFmAnalyticsListener analyticsListener;

		public Builder analyticsListener(IFmAnalyticsListener analyticsListener) {
			this.analyticsListener = analyticsListener;
			return this;
		}

		public Builder appUpdateHost(String appUpdateHost) {
			this.appUpdateHost = appUpdateHost;
			return this;
		}

		public Builder appUpdateKey(String appUpdateKey) {
			this.appUpdateKey = appUpdateKey;
			return this;
		}

		public Builder appUpdateSecret(String appUpdateSecret) {
			this.appUpdateSecret = appUpdateSecret;
			return this;
		}

		/**
		 * Each call returns a new config holding a snapshot of the current values, and the Builder
		 * stays usable.
		 */
		public FmBaseConfig build() {
			return new FmBaseConfig(this);
		}

		public Builder businessHost(String businessHost) {
			this.businessHost = businessHost;
			return this;
		}

		public Builder conditionUrl(String conditionUrl) {
			this.conditionUrl = conditionUrl;
			return this;
		}

		public Builder countlyKey(String countlyKey) {
			this.countlyKey = countlyKey;
			return this;
		}

		public Builder enableDebug(boolean enableDebug) {
			this.enableDebug = enableDebug;
			return this;
		}
		/**
		 * 是否自动检查更新
		 */
		public Builder isAutoCheckUpdate(boolean autoCheckUpdate) {
			this.isAutoCheckUpdate = autoCheckUpdate;
			return this;
		}
		
		public Builder isDevEnvironment(boolean devEnvironment) {
			this.isDevEnvironment = devEnvironment;
			return this;
		}

		public Builder isEnableAnalytic(boolean enableAnalytic) {
			this.isEnableAnalytic = enableAnalytic;
			return this;
		}

		public Builder queryUrl(String queryUrl) {
			this.queryUrl = queryUrl;
			return this;
		}

		public Builder tradeUrl(String tradeUrl) {
			this.tradeUrl = tradeUrl;
			return this;
		}

	}

	/**
	 * Private, so build() is the only way to create a config; it copies every Builder field into
	 * the matching final field.
	 */
	private FmBaseConfig(Builder b) {
		this.countlyKey = b.countlyKey;
		this.appUpdateHost = b.appUpdateHost;
		this.appUpdateKey = b.appUpdateKey;
		this.appUpdateSecret = b.appUpdateSecret;
		this.isAutoCheckUpdate = b.isAutoCheckUpdate;
		this.isDevEnvironment = b.isDevEnvironment;
		this.enableDebug = b.enableDebug;

		this.tradeUrl = b.tradeUrl;
		this.queryUrl = b.queryUrl;
		this.conditionUrl = b.conditionUrl;
		this.businessHost = b.businessHost;

		this.isEnableAnalytic = b.isEnableAnalytic;
		this.analyticsListener = b.analyticsListener;
	}

}
