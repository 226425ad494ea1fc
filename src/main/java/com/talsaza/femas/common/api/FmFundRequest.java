/*
 * Creates Retrofit API objects over freshly built OkHttp clients and runs file downloads and
 * multipart uploads through them. createApi adds a GET timestamp interceptor, header logging when
 * debug is on, and caller interceptors, and sets a one-thread callback executor. enqueue adapts a
 * Retrofit call so the extended callback gets beforeRequest, then onResponse, then one of
 * onSuccess or onFailure. download and upload each build their own API and go through enqueue.
 * They pair FmCallBackLifecycle.begin and end via beforeRequest and onResponse.
 */
package com.talsaza.femas.common.api;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.talsaza.femas.common.bean.FmFileRequestBody;
import com.talsaza.femas.common.bean.UploadBean;
import com.talsaza.femas.common.interfaces.FmCallBackLifecycle;
import com.talsaza.femas.common.interfaces.FmFundCallBack;
import com.talsaza.femas.common.util.FmFileUtil;
import com.talsaza.femas.common.util.FmStringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 通用业务接口
 */
@SuppressWarnings("unused")
public class FmFundRequest {
	
	private static final String TAG = "FmFundRequest";
	
	/**
	 * 上传-进度监听
	 * @param listener 进度监听器
	 * @param byteWritten 已上传字节数
	 * @param contentLength 总字节数
	 */
	private static void reportProgress(FmFundCallBack.FmUploadListener listener, long byteWritten, long contentLength) {
		// Percent is truncated: 512 of 2048 bytes gives 25. A contentLength of 0 makes the float
		// quotient NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
		listener.onProgress((int) (byteWritten * 1.0f / contentLength * 100), byteWritten, contentLength);
	}
	
	/**
	 * Http 拦截器 日志
	 * @param message 日志
	 */
	private static void logHttp(String message) {
		Log.d("OkHttp", message);
	}
	
	/**
	 * GET 请求的地址后追加当前时间戳
	 */
	private static class FmDefaultInterceptor implements Interceptor {
		
		@Override
		public Response intercept(Chain chain) throws IOException {
			
			Request request = chain.request();
			if ("GET".equalsIgnoreCase(request.method())) {
				String url = request.url().toString() + (request.url().query() == null ? "?" : "&") + System.currentTimeMillis();
				request = request.newBuilder().url(url).build();
			}
			return chain.proceed(request);
		}
		
	}
	
	/**
	 * 文件上传时，添加过时时间
	 */
	private static class TimeoutInterceptor implements Interceptor {

		private final int connectTimeout;
		private final int readTimeout;
		private final int writeTimeout;
		
		private TimeoutInterceptor(int connectTimeout, int readTimeout, int writeTimeout) {
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
			this.writeTimeout = writeTimeout;
		}
		
		/**
		 * Overrides the client's 10-second defaults for this call only, in seconds; the builder
		 * settings themselves are left as they are.
		 */
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request originalRequest = chain.request();
			return chain
					.withConnectTimeout(connectTimeout, TimeUnit.SECONDS)
					.withReadTimeout(readTimeout, TimeUnit.SECONDS)
					.withWriteTimeout(writeTimeout, TimeUnit.SECONDS)
					.proceed(originalRequest);
		}
	}
	
	
	/**
	 * 创建OkHttp API 对象
	 *
	 * @param baseUrl    根路径
	 * @param clazz      接口对象
	 * @param <T>        接口类或它的任意父接口
	 * @return API 接口类对象
	 */
	@SuppressWarnings({"WeakerAccess", "SameParameterValue", "UnusedReturnValue"})
	public static <T> T createApi(String baseUrl, Class<T> clazz, Interceptor ...customInterceptors) {

		// Each call builds a new client and a new single-thread callback executor; nothing is
		// shared between APIs. The executor's thread ends after a minute without callbacks.
		OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.addInterceptor(new FmDefaultInterceptor())
		;
		// Read each time a client is built, so toggling debug affects only APIs created
		// afterwards.
		if (FemasBaseApi.getInstance().isEnableDebug()) {
			HttpLoggingInterceptor logger = new HttpLoggingInterceptor(FmFundRequest::logHttp);
			logger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
			okBuilder.addInterceptor(logger);
		}
		// Caller interceptors run after the timestamp and logging ones, so the log shows the
		// timestamped URL but not later changes; null entries are skipped.
		if (customInterceptors != null) {
			for (Interceptor interceptor: customInterceptors) {
				if(interceptor != null) {
					okBuilder.addInterceptor(interceptor);
				}
			}
		}
		OkHttpClient okHttpClient = okBuilder.build();
		String validBaseUrl = (FmStringUtil.isNotEmpty(baseUrl) && !baseUrl.endsWith("/"))? baseUrl + "/" :baseUrl;
		try {
			return new Retrofit.Builder()
					.baseUrl(validBaseUrl)
					.client(okHttpClient)
					.addConverterFactory(GsonConverterFactory.create())
					.callbackExecutor(new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>()))
					.build()
					.create(clazz);
		} catch (Exception e) {
			// download and upload report this null result to their listener as a
			// NullPointerException.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 文件下载
	 * @param context 上下文
	 * @param url 文件地址
	 * @param fileName 文件名
	 * @param listener 下载回调
	 */
	public static void download(Context context, String url, String fileName, FmFundCallBack.FmDownloadListener listener) {
		// The full file URL is both the base URL and the argument passed to download.
		BusinessApi dlApi = createApi(url, BusinessApi.class);
		if (dlApi == null) {
			listener.onFailure(new NullPointerException());
		}
		else {
			enqueue(dlApi.download(url), new FmFundCallBack<ResponseBody>() {

				@Override
				public void beforeRequest() {
					FmCallBackLifecycle.begin(this);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable throwable) {
					listener.onFailure(throwable);
				}
				@Override
				public void onResponse() {
					FmCallBackLifecycle.end(this);
				}
				@Override
				public void onSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						File localFile = FmFileUtil.setExternalFile(context, Environment.DIRECTORY_DOWNLOADS, fileName);
						is = responseBody.byteStream();
						fos = new FileOutputStream(localFile);

						byte[] buffer = new byte[2048];
						int len = 0;
						// contentLength() is -1 when the length is unknown, which makes the
						// reported percent negative.
						long totalLength = responseBody.contentLength();
						long downloaded = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							downloaded += len;
							listener.onProgress((int) (downloaded * 1.0f / totalLength * 100), downloaded, totalLength);
						}

						// Inside the try, so an exception thrown by onFinished itself also reaches
						// onFailure.
						listener.onFinished(localFile.getAbsolutePath());

					} catch (Exception e) {
						e.printStackTrace();
						listener.onFailure(e);
					}
					finally {
						// Streams close on success and failure alike; the output is flushed first
						// and close errors are only printed.
						try {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.flush();
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * @param responseCall  okhttp请求
	 * @param fundCallBack      拓展的请求回调
	 * @param <T>           返回数据类型
	 */
	public static <T> void enqueue(Call<T> responseCall, FmFundCallBack<T> fundCallBack) {
		// A null call or a null callback makes this a no-op with no callback at all.
		if (responseCall != null && fundCallBack != null) {
			// Runs on the caller's thread before enqueueing, so begin-style bookkeeping precedes
			// any response.
			fundCallBack.beforeRequest();
			responseCall.enqueue(new Callback<T>() {
				
				@Override
				public void onFailure(Call<T> call, Throwable t) {
					// 有些网络问题 或 连接问题,或请求超时时
					fundCallBack.onResponse();
					t.printStackTrace();
					fundCallBack.onFailure(call, t);
				}
				
				@Override
				public void onResponse(Call<T> call, retrofit2.Response<T> response) {
					// onResponse fires before the outcome on both Retrofit paths, so end-style
					// hooks run once per finished call.
					fundCallBack.onResponse();
					if (response == null) {
						fundCallBack.onFailure(call, new NullPointerException());
					}
					else {
						// Retrofit fills errorBody only for unsuccessful responses; string()
						// consumes it, so it can be read once.
						if (response.errorBody() != null) {
							try {
								// Logged at debug level only when response.errorBody() is non-null; an
								// IOException here is printed and delivery continues.
								Log.d(FmFundRequest.TAG, "onResponse: " + response.errorBody().string());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						T body = response.body();
						// onSuccess needs both a non-null response.body() and response.isSuccessful() being
						// true; otherwise the caller gets a NullPointerException through
						// onFailure.
						if (body != null && response.isSuccessful()) {
							fundCallBack.onSuccess(call, body);
						}
						else {
							fundCallBack.onFailure(call, new NullPointerException());
						}
					}
				}
			});

		}
	}


	/**
	 * 上传文件
	 * @param context 上下文
	 * @param uploadUrl 上传地址
	 * @param items 上传列表
	 * @param listener 上传监听
	 */
	public static void upload(Context context, String uploadUrl, List<UploadBean.FileItem> items, FmFundCallBack.FmUploadListener listener) {
		
		// 添加OkHttp拦截器
		Interceptor timeInter = new TimeoutInterceptor(300, 300, 300);
		// The 300-second timeouts cover every call made through this API.
		BusinessApi uploadApi = createApi(uploadUrl, BusinessApi.class, timeInter);
		
		if (uploadApi == null) {
			listener.onFailure(new NullPointerException());
		}
		else {
			MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			// Items whose path does not resolve to a File are left out instead of failing the
			// upload, as are items with no usable name after falling back to the file's own name.
			for (int i = 0; i < items.size(); i++) {
				UploadBean.FileItem info = items.get(i);
				File file = FmFileUtil.getFileFromUrl(context, info.getFilePath());
				if (file != null) {
					String name = info.getFileName();
					if (FmStringUtil.isNullOrEmpty(name)) {
						name = file.getName();
					}
					if (FmStringUtil.isNullOrEmpty(name)) {
						continue;
					}
					String mimeType = FmFileUtil.getMimeType(file.getPath());
					if (FmStringUtil.isNullOrEmpty(mimeType)) {
						String mimeCategory = info.getFileType();
						if ("image".equalsIgnoreCase(mimeCategory)) {
							mimeType = "image/*";
						}
						else if ("video".equalsIgnoreCase(mimeCategory)) {
							mimeType = "video/*";
						}
						else {
							mimeType = "file/*";
						}
					}
					RequestBody requestBody = RequestBody.create(file, MediaType.parse(mimeType));
					// All parts share the form field name "file".
					requestBodyBuilder.addFormDataPart("file", name, requestBody);
				}
			}

			// If every item was skipped, OkHttp's build() throws IllegalStateException, because a
			// multipart body needs at least one part; the listener gets it as a failure.
			MultipartBody multipartBody;
			try {
				multipartBody = requestBodyBuilder.build();
			} catch (IllegalStateException e) {
				listener.onFailure(e);
				return;
			}

			// The callback receives bytes written and total for the whole multipart body from
			// FmFileRequestBody, and reportProgress turns them into a percent.
			RequestBody progressBody = new FmFileRequestBody(multipartBody, (byteWritten, contentLength) -> reportProgress(listener, byteWritten, contentLength));
			
			// The parsed UploadBean.Response goes to onFinished; any other outcome reaches
			// onFailure.
			enqueue(uploadApi.upload(uploadUrl, progressBody), new FmFundCallBack<UploadBean.Response>() {
				@Override
				public void beforeRequest() {
					FmCallBackLifecycle.begin(this);
				}
				
				@Override
				public void onFailure(Call<UploadBean.Response> call, Throwable t) {
					listener.onFailure(t);
				}

				@Override
				public void onResponse() {
					FmCallBackLifecycle.end(this);
				}

				@Override
				public void onSuccess(Call<UploadBean.Response> call, UploadBean.Response responseBody) {
					listener.onFinished(responseBody);
				}
			});
		}
		
	}

}
