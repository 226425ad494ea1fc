/*
 * Shows the image that SelectDialog holds as base64, and lets the user rotate it by 90 degrees,
 * confirm it or cancel. Rotation runs on a background thread: it replaces the bitmap, writes a
 * base64 copy scaled with argument 200 back into SelectDialog, then posts message 1 to a handler
 * that shows the new bitmap and closes the progress dialog. Because of that write-back, after a
 * rotation SelectDialog holds the rotated image whichever button the user presses. Cancel returns
 * -1 and confirm returns 1, each with an empty intent, so the caller tells them apart by result
 * code alone.
 */
package com.wellebex.obmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.wellebex.obmbase.R;
import com.wellebex.obmbase.dialog.DialogTools;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.obmbase.util.ImageUtil;

import java.io.ByteArrayOutputStream;

/**
 * 显示图片 <p>
 *
 */
public class ShowPictureActivity extends Activity {
	/**
	 * 图片 <p>
	 */
	ImageView imageview = null;
	/**
	 * 取消，旋转，确定按钮 <p>
	 */
	Button cancel = null;
	Button rotate = null;
	Button sure = null;
	/**
	 * Shared between the UI thread and the rotation thread; each rotation replaces it with the
	 * rotated copy.
	 */
	Bitmap bitmap = null;
	String image_base64 = "";
	private ProgressDialog m_pDialog;
	/**
	 * Static and replaced on every rotate tap; pending messages of the previous handler are
	 * removed first, so a stale "done" message cannot fire.
	 */
	private static Handler mHandler;

	public void findView() {
		imageview = (ImageView) findViewById(R.id.show_picture);
		cancel = (Button) findViewById(R.id.cancel);
		rotate = (Button) findViewById(R.id.rotate);
		sure = (Button) findViewById(R.id.sure);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hsobm_show_picture);
		findView();
		setView();
		setListen();
	}

	public void setListen() {
		// 取消
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				ShowPictureActivity.this.setResult(-1, data);
				ShowPictureActivity.this.finish();
			}
		});
		// 确定
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				ShowPictureActivity.this.setResult(1, data);
				ShowPictureActivity.this.finish();
			}
		});
		// 旋转
		rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pDialog = DialogTools.progressDialog(ShowPictureActivity.this, "正在处理图片 ...");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler = null;
				}
				// The no-argument Handler binds to the looper of the thread that creates it, here
				// the UI thread of the click, so handleMessage can touch views.
				mHandler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] bytes = baos.toByteArray();
							// Integer division happens before widening, so 1536 bytes gives 1,
							// logged as 1.0.
							double currentSize = bytes.length / 1024;
							Log.d("【选取的照片大小 currentSize】", currentSize + "");

							imageview.setImageBitmap(bitmap);
							DialogTools.closeProgressDialog(m_pDialog);
						}
					}
				};
				new Thread() {
					public void run() {
						try {
							Matrix matrix = new Matrix();
							// Rotations accumulate because the bitmap field is reassigned, so four
							// taps bring the image back to its starting orientation.
							matrix.setRotate(90);
							// The matrix overload returns a new bitmap whose width and height are
							// swapped for a 90-degree turn.
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
								matrix, true);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] bytes = baos.toByteArray();
							double currentSize = bytes.length / 1024;
							Log.d("【旋转完压缩后大小 currentSize】", currentSize + "");
							String imageBase64 = ImageUtil.getZoomImageBase64(bitmap, 200);
							SelectDialog.getInstance().setImage_base64(imageBase64);
							// Sent only after the base64 has been stored, so the UI refresh never
							// shows an image that SelectDialog does not yet hold.
							mHandler.sendEmptyMessage(1);
						} catch (Exception e) {
							DialogTools.closeProgressDialog(m_pDialog);
							e.printStackTrace();
						}
					}

				}.start();
			}
		});
	}

	public void setView() {
		try {
			// If decoding fails, the exception is swallowed and the image view stays empty with a
			// null bitmap.
			image_base64 = SelectDialog.getInstance().image_base64;
			bitmap = ImageUtil.base64ToBitmap(image_base64);
			imageview.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
	}

}
