/*
 * Tracks one DownloadManager download by its id. Each content change queries that download's row
 * and turns bytes downloaded into a percentage. The percentage goes to UpdateAppUtil and, as the
 * message "what" value, to the handler. Once the row reports success, later changes are ignored.
 */
package com.wellebex.obmbase.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

/**
 * 监听下载进度类
 *
 */
public class DownloadObserver extends ContentObserver {
    private static final String TAG = "upd:Observer ----";
    private Context mContext;
    private DownloadManager mDownloadManager;
    private Handler mHandler;
    /**
     * Filtered to the single download id and reused on every change.
     */
    private DownloadManager.Query query;
    /**
     * Cleared only when the status becomes STATUS_SUCCESSFUL, so failed or paused downloads keep
     * being queried.
     */
    boolean downloading = true;

    @SuppressLint("NewApi")
	public DownloadObserver(Context context,long downloadId, Handler handler) {
        // Passing the handler to ContentObserver makes onChange run on that handler's thread.
        super(handler);
        mHandler = handler;
        mContext = context;
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Log.i(TAG, "downId:"+downloadId);
		// 准备查询参数
		query = new DownloadManager.Query().setFilterById(downloadId);
    }

    @SuppressLint("NewApi")
	@Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if(downloading){
        	Cursor cursor = null;
            try {
                cursor = mDownloadManager.query(query);
                // A missing row, for example a removed download, makes moveToFirst false, and
                // nothing happens.
                if (cursor != null && cursor.moveToFirst()) {
                	// 已经下载的字节数  
                	long bytesSoFar = cursor.getLong(cursor  
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                	// 总需下载的字节数  
                	long bytesTotal = cursor.getLong(cursor  
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));  
                	
                    // The multiplication is done in long, so large files don't overflow; 512 of
                    // 2048 bytes gives 25.
                    int progress = bytesTotal > 0 ? (int) (bytesSoFar * 100 / bytesTotal) : 0; // 总大小未知时为0或-1
                    UpdateAppUtil.setProgress(progress);
                    
                    if(mHandler != null){
                    	// The receiver reads the percentage from msg.what after a 10 ms delay.
                    	mHandler.sendEmptyMessageDelayed(progress, 10);
                    }
                    
                    // 状态  
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));  
                    if(status == DownloadManager.STATUS_SUCCESSFUL){
                    	downloading = false;
                    }
                }
            } finally {
                // Runs even when getColumnIndexOrThrow throws, so the cursor is always released.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
