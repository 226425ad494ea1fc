/*
 * Serializable holder for a list of advertisement items and an error code, read only through
 * getters; each item carries picture, link and id strings plus a display duration.
 */
package com.talsaza.femas.common.bean;

import java.io.Serializable;
import java.util.List;

public class FmAD implements Serializable  {
	private List<AdItem> data;
	private String errorCode;

	public static class AdItem implements Serializable {
		private String adPic;
		private String id;
		private String isLink;
		private String link;
		private String picUrl;
		/**
		 * Starts at 3 and, with no setter, changes only if the field is written directly.
		 */
		private int duration = 3;

		public String getAdPic() {
			return adPic;
		}

		/**
		 * 显示时长
		 */
		public int getDuration() {
			return duration;
		}

		public String getId() {
			return id;
		}

		public String getIsLink() {
			return isLink;
		}

		/**
		 * 链接地址
		 */
		public String getLink() {
			return link;
		}

		public String getPicUrl() {
			return picUrl;
		}
	}

	public List<AdItem> getData() {
		return data;
	}

	public String getErrorCode() {
		return errorCode;
	}

}
