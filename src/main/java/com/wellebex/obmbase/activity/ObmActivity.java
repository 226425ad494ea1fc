/*
 * Hosts a LightSdkWebViewFragment inside the R.id.container FrameLayout and exposes the most
 * recently created instance through a static getter. On first creation, init wraps the input
 * parameters (container id, page id, start page) in a GmuConfig and adds the fragment in one
 * transaction. onActivityResult turns a non-success result for either face-verification request
 * code into a "5" cancel callback on the matching JS API, then forwards every result to
 * SelectDialog.
 */
package com.wellebex.obmbase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.obmbaidu.JSAPI.BaiduJSAPI;
import com.wellebex.obmbase.Fragment.LightSdkWebViewFragment;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.obmshenzhi.JSAPI.ShenZhiJSAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 承载 H5 页面的容器界面 <p>
 */
public class ObmActivity extends FragmentActivity {
	/**
	 * The only result code treated as success for the face requests; any other value, including
	 * RESULT_CANCELED, is reported as a cancel.
	 */
	public final static int RESULT_CODE = 22;
	public final static int BAIDU_FACE_REQUEST_CODE = 21;
	public final static int SHENZHI_FACE_REQUEST_CODE = 37;
	protected PageBaseActivity.IActivityEvent mIActivityEvent = null;

	private LightSdkWebViewFragment mWebGMUFragment;
	/**
	 * header 默认的header <p>
	 */
	private NavBarLayout header;
	private FrameLayout mContent;
	/**
	 * Only assigned in onCreate, so it holds the last ObmActivity created.
	 */
	private static ObmActivity instance;

	public static ObmActivity getInstance() {
		return instance;
	}

	private void init() {
		try {
			JSONObject inputParams = new JSONObject();
			// The container id is passed along so the config refers to the same view the fragment
			// is added to below.
			inputParams.put("containerId", mContent.getId());
			inputParams.put("pageid", "example");
			inputParams.put("startPage", "https://www.baidu.com/" );
			Bundle bundle = new Bundle();

			bundle.putBoolean("bundle_key_need_cache", false);
			bundle.putBoolean("bundle_key_is_page", false);
			JSONObject config = new JSONObject();
			JSONObject setting = new JSONObject();
			config.put("config", setting);
			// The input parameters reach the fragment only through the GmuConfig stored under
			// "bundle_key_gmu_config".
			GmuConfig gmuConfig = new GmuConfig(config);
			gmuConfig.setValue("inputParams", inputParams);
			bundle.putParcelable("bundle_key_gmu_config", gmuConfig);
			mWebGMUFragment = new LightSdkWebViewFragment();
			mWebGMUFragment.setArguments(bundle);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The fragment was just constructed, so this check passes here and the fragment is
			// added under the tag "example".
			if (!mWebGMUFragment.isAdded()) {
				fragmentTransaction.add(mContent.getId(), mWebGMUFragment, "example");
			}
			fragmentTransaction.show(mWebGMUFragment);
			// commit() is asynchronous, so the fragment is attached after init returns, not during
			// it.
			fragmentTransaction.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public NavBarLayout getHeader() {
		return header;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("tag", "----onActivityResult-------obmactivity");
		// Example: request 21 returning 22 sends nothing, while request 21 returning 0 calls
		// BaiduJSAPI with code "5" and "认证取消".
		if (requestCode == BAIDU_FACE_REQUEST_CODE && resultCode != RESULT_CODE) {
			BaiduJSAPI.getInstance().callJSFunc("5", "认证取消", "");
		}
		if (requestCode == SHENZHI_FACE_REQUEST_CODE && resultCode != RESULT_CODE) {
			ShenZhiJSAPI.getInstance().callJSFunc("5", "认证取消", "");
		}
		// Runs for every request code, so SelectDialog must filter the results it owns.
		SelectDialog.getInstance().handleOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.hsobm_activity_obmactivity);
		mContent = (FrameLayout) this.findViewById(R.id.container);
		header = new NavBarLayout(this);
		// On recreation the fragment manager restores the web fragment itself.
		if (savedInstanceState == null) {
			init();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		Log.d("tag", "----startActivityForResult-------obmactivity");
	}

}
