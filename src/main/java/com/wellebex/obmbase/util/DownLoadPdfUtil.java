/*
 * Decodes a Base64 PDF and writes it to a file under the external storage "pdf/" folder, then
 * reports the outcome to JavaScript through callJSFunc: "0" with a display path on success, "1"
 * with the error text on failure. startDownloadPdf sets the shared static path fields before
 * writing, and base64StringToPdf reports showFileAllName instead of the path it was given, so the
 * two match only when it is called through startDownloadPdf.
 */
package com.wellebex.obmbase.util;

import android.os.Environment;
import android.util.Log;

import android.util.Base64;

import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbaidu.log.SdkLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoadPdfUtil {
    //sd卡根目录
    private static String sd_path = Environment.getExternalStorageDirectory() + "/";
    //文件夹
    private static String filePath =sd_path + "pdf/";
    //保存文件全路径
    private static String saveFileAllName = filePath + "test.pdf";
    /**
     * Path reported to JavaScript, relative to the storage root; startDownloadPdf overwrites it on
     * each call.
     */
    private static String showFileAllName="/pdf/test.pdf";
    /**
     * Creates any missing parent directories. Every error, including bad Base64, is caught and
     * reported as code "1".
     */
    public static void base64StringToPdf(String pdfStr,String path) {
        Log.e("tag", "filePath" + path);
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            byte[] buffer = Base64.decode(pdfStr, Base64.DEFAULT);
            bis = new BufferedInputStream(new ByteArrayInputStream(buffer));
            File file = new File(path);
            // A bare file name has no parent, so this throws and is reported as a failure.
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
            // Copies in 1024-byte chunks until read returns -1.
            byte[] buf = new byte[1024];
            int len = bis.read(buf);
            while (len != -1) {
                bos.write(buf, 0, len);
                len = bis.read(buf);
            }
            bos.flush();
            SdkLog.d("tag", "下载成功");
            // Reports showFileAllName, not the path argument.
            LightJSAPI.getInstance().callJSFunc("0", "下载成功", "", showFileAllName);
        } catch (Exception e) {
            SdkLog.d("tag", "下载失败"+e.getMessage());
            LightJSAPI.getInstance().callJSFunc("1", "下载失败", "", "文件异常"+e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (fos != null)
                    fos.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 开始保存Pdf
     * @param pdfBase64  base64编码的Pdf内容
     * @param name  要保存到本地的Pdf文件名
     */
    public static void startDownloadPdf(String pdfBase64 ,String name) {
        // For example, the name "bill" writes sd_path + "pdf/bill.pdf" and reports
        // "/pdf/bill.pdf".
        saveFileAllName=filePath+name+".pdf";
        showFileAllName = "/pdf/"+name+".pdf";
        base64StringToPdf(pdfBase64,saveFileAllName);

    }
}
