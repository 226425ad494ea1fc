/*
 * Provides static helpers for the progress and message dialogs used by the obmbase screens.
 * progressDialog builds and shows a spinner that cannot be cancelled, or returns null if that
 * fails. closeProgressDialog dismisses such a dialog and tolerates null and dismiss errors.
 * ProgressDialogWithClose combines the two with an automatic close after 8000 ms, and showMessage
 * shows an alert whose single button dismisses it.
 */
package com.wellebex.obmbase.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class DialogTools {
    private DialogTools(){}
    /**
     * 该等待框将在8秒后自动关闭
     */
    public static ProgressDialog ProgressDialogWithClose(Activity activity,CharSequence message){
        final ProgressDialog m_pDialog=progressDialog(activity,message);
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the UI thread. The close runs there even if the dialog was already
        // dismissed, which closeProgressDialog tolerates.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // progressDialog returns null when showing failed, so there may be nothing to
                // close.
                if(m_pDialog!=null){
                    closeProgressDialog(m_pDialog);
                }
            }
        }, 8000);
        return  m_pDialog;
    }
    public static void closeProgressDialog(ProgressDialog pDialog){
        if (pDialog!=null){
            try {
                // Any exception from dismiss, such as when the owning window is already gone, is
                // swallowed so callers can close without checking state.
                pDialog.dismiss();
            }catch (Exception e){

            }
        }
    }
    public static ProgressDialog progressDialog(Activity activity,CharSequence message){
        ProgressDialog pDialog;
        try {
             pDialog = new ProgressDialog(activity);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(message);
            pDialog.setIndeterminate(false);
            // The back key cannot remove it, so whoever shows it must close it through
            // closeProgressDialog.
            pDialog.setCancelable(false);
            pDialog.show();
        }catch (Exception e){
            // Null means construction or show threw, so every caller must accept a null dialog.
            return null;
        }
       return pDialog;
    }
    /**
     * 手动关闭
     */
    public static void showMessage(Context context,CharSequence message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("关闭", new  DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
