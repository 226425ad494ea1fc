package com.talsaza.femas.common.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * APP版本提示的参数对象,应该由APP使用者定制设置
 */

@SuppressWarnings("WeakerAccess")
public class FmAppVersionInfo implements Serializable {

	/**
	 * 发布平台,可以用于区分不同发布通道 #自定义
	 */
	private final String platform;

	/**
	 * APP 当前版本 #自定义
	 */
	private final String currentVersion;

	/**
	 * APP 当前版本发布时间 #自定义
	 */
	private final String currentReleaseTime;

	/**
	 * APP 版本号 #自定义
	 */
	private final int currentVersionNum;

	/**
	 * 首页名字 #自定义
	 */
	private final String pageName;

	/**
	 * 额外信息
	 */
	private final JSONObject extras;


	/**
	 * 是否是第一次启动Activity #自定义
	 */
	private final boolean isFirstInstall;

	/**
	 * 公共数据包 #自定义
	 */
	private final List<String> ip_config;

	/**
	 * 推送接口 #自定义
	 */
	private final String ip_push;

	/**
	 * 查询接口 #自定义
	 */
	private final String ip_query;

	/**
	 * 详情接口 #自定义
	 */
	private final String ip_detail;

	/**
	 * 预警信息接口 #自定义
	 */
	private final String ip_warn;

	/**
	 * 交易品种信息
	 */
	private final List<FmTradeInstrument> tradeInstrumentList;

	/**
	 * Copies references, not contents: lists and extras passed to the builder are shared, so later
	 * changes to them show through this object.
	 */
	private FmAppVersionInfo(Builder b) {
		this.platform = b.platform;
		this.currentVersion = b.currentVersion;
		this.currentReleaseTime = b.currentReleaseTime;
		this.currentVersionNum = b.currentVersionNum;
		this.tradeInstrumentList = b.tradeInstrumentList;
		this.isFirstInstall = b.isFirstInstall;
		this.ip_push = b.ip_push;
		this.ip_query = b.ip_query;
		this.ip_config = b.ip_config;
		this.ip_detail = b.ip_detail;
		this.ip_warn = b.ip_warn;
		this.pageName = b.pageName;
		this.extras = b.extras;
	}

	/**
	 * Performs no validation; fields never set stay null, 0 or false. build() may be called more
	 * than once, and each result holds the values set at that moment.
	 */
	public static class Builder implements Serializable {

		private String platform;
		private String currentVersion;
		private String currentReleaseTime;
		private int currentVersionNum;
		private boolean isFirstInstall;
		private List<String> ip_config;
		private String ip_detail;
		private String ip_push;
		private String ip_query;
		private String ip_warn;
		private List<FmTradeInstrument> tradeInstrumentList;
		private String pageName;
		private JSONObject extras;

		/**
		 * @param platform 发布渠道 #自定义
		 */
		public Builder(String platform) {
			// The no-argument constructor leaves platform null until platform() is called.
			this.platform = platform;
		}

		public Builder() {
		}

		public FmAppVersionInfo  build() {
			return new FmAppVersionInfo(this);
		}


		/**
		 * APP 当前版本发布时间 #自定义
		 * @param currentReleaseTime APP 当前版本发布时间
		 */
		public Builder currentReleaseTime(String currentReleaseTime) {
			this.currentReleaseTime = currentReleaseTime;
			return this;
		}

		/**
		 * APP 当前版本 #自定义
		 * @param currentVersion APP 当前版本
		 */
		public Builder currentVersion(String currentVersion) {
			this.currentVersion = currentVersion;
			return this;
		}

		/**
		 * APP 版本号 #自定义
		 * @param currentVersionNum APP 版本号
		 */
		public Builder currentVersionNum(int currentVersionNum) {
			this.currentVersionNum = currentVersionNum;
			return this;
		}

		/**
		 * 首页名字
		 *
		 * @param pageName 首页名字
		 */
		public Builder indexPageName(String pageName) {
			this.pageName = pageName;
			return this;
		}

		/**
		 * 公共数据包 #自定义
		 * @param ip_config 公共数据包
		 */
		public Builder ipConfig(List<String> ip_config) {
			this.ip_config = ip_config;
			return this;
		}

		/**
		 * 详情接口 #自定义
		 *
		 * @param ip_detail 详情接口
		 */
		public Builder ipDeail(String ip_detail) {
			// Sets ip_detail despite the method's spelling.
			this.ip_detail = ip_detail;
			return this;
		}

		/**
		 * 推送接口 #自定义
		 *
		 * @param ip_push 推送接口
		 */
		public Builder ipPush(String ip_push) {
			this.ip_push = ip_push;
			return this;
		}

		/**
		 * 查询接口 #自定义
		 *
		 * @param ip_query 查询接口
		 */
		public Builder ipQuery(String ip_query) {
			this.ip_query = ip_query;
			return this;
		}

		/**
		 * 预警信息接口 #自定义
		 *
		 * @param ip_warn 预警信息接口
		 */
		public Builder ipWarn(String ip_warn) {
			this.ip_warn = ip_warn;
			return this;
		}

		/**
		 * 是否是第一次启动Activity
		 *
		 * @param isFirstInstall 是否是第一次启动Activity
		 */
		public Builder isFirstInstall(boolean isFirstInstall) {
			this.isFirstInstall = isFirstInstall;
			return this;
		}

		/**
		 * 发布平台,可以用于区分不同发布通道
		 *
		 * @param platform 发布平台
		 */
		public Builder platform(String platform) {
			// Replaces any platform given to the constructor.
			this.platform = platform;
			return this;
		}

		/**
		 * 交易品种信息
		 *
		 * @param tradeInstrumentList 交易品种信息
		 */
		public Builder tradeInstrumentList(List<FmTradeInstrument> tradeInstrumentList) {
			this.tradeInstrumentList = tradeInstrumentList;
			return this;
		}

		/**
		 * 额外信息
		 * @param extras 额外信息
		 */
		public Builder extras(JSONObject extras) {
			this.extras = extras;
			return this;
		}
	}
}
