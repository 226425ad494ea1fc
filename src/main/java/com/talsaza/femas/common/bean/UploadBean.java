package com.talsaza.femas.common.bean;

import java.io.Serializable;

/**
 * Upload input items and the server's answer.
 */
public class UploadBean implements Serializable {

	/**
	 * One file to upload; fileType is "image", "video" or anything else.
	 */
	public static class FileItem implements Serializable {
		private String filePath;
		private String fileName;
		private String fileType;

		public String getFilePath() {
			return filePath;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFileType() {
			return fileType;
		}
	}

	/**
	 * The upload answer body.
	 */
	public static class Response implements Serializable {
	}
}
