package com.talsaza.femas.common.api;

import com.talsaza.femas.common.bean.FmAD;
import com.talsaza.femas.common.bean.LinkConfig;
import com.talsaza.femas.common.bean.UploadBean;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 业务常用接口
 **/
public interface BusinessApi {

    /**
     * 获取广告列表
     **/
    @POST("department/service/key/advertisementService/getAll")
    Call<FmAD> getAllAdvertisement();

    /**
     * 获取事件图片
     **/
    @POST("{module}/service/key/eventService/getEventPics")
    Call<FmAD> getEventPics(@Path("module") String module);

    /**
     * 文件下载
     **/
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String fileUrl);

    /**
     * 文件上传
     **/
    @POST
    Call<UploadBean.Response> upload(@Url String uploadFileUrl, @Body RequestBody fileRequestBody);

    /**
     * 获取营销配置（分流地址)
     **/
    @GET
    Call<LinkConfig> getLinkConfig(@Url String linkUrl);
}
