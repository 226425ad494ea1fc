/*
 * Splash screen built on FmSplashActivity's hooks: it swaps in the business host's ad request,
 * takes the link-config URL from meta-data, opens tapped ads in RemoteActivity and supplies three
 * guide images. Each hook hands its result back to the base class, except the ad click, which
 * starts a page itself.
 */
package com.talsaza.femas.app;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.talsaza.femas.common.activity.FmSplashActivity;
import com.talsaza.femas.common.api.BusinessApi;
import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.bean.FmAD;
import com.talsaza.femas.common.interfaces.IFemasInitListener;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

import org.skylark.hybridx.RemoteActivity;

import retrofit2.Call;

/**
 * 启动页：提供广告请求、分流地址和引导页图片
 */
public class LauncherActivity extends FmSplashActivity {

    @Override
    protected void onADDownLoad(Call<FmAD> adCall) {
        // Builds a BusinessApi service on the business host; when retrofitApi gives null, the ad
        // call passed in by the base class is used unchanged.
        BusinessApi api = FemasBaseApi.getInstance().retrofitApi(FemasBaseApi.getInstance().getBusinessHost(), BusinessApi.class);
        super.onADDownLoad(api == null ? adCall : api.getAllAdvertisement());
    }

    @Override
    protected void requestMarketUrl(String linkUrl, IFemasInitListener initListener) {
        // The linkUrl argument is dropped; FEMASAPP_LINK_CONFIG_URL is used instead, or "" when
        // the key is missing.
        super.requestMarketUrl(FmSystemInfoUtil.getAppMetaStr(this, "FEMASAPP_LINK_CONFIG_URL"), initListener);
    }

    @Override
    protected boolean onAdImageClick(@NonNull String originAdHref) {
        // The ad link goes to RemoteActivity as the "url" extra, and its result comes back under
        // request code 2.
        startActivityForResult(new Intent(this, RemoteActivity.class).putExtra("url", originAdHref), 2);
        return true;
    }

    @Override
    protected void launchUserGuidePage(int[] imageResIds) {
        // Whatever image ids the base class passes are replaced by the app's three guide
        // drawables, in the order 1, 2, 3.
        super.launchUserGuidePage(new int[]{R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3});
    }
}
