/*
 * Saves and reads per-certificate passwords as Base64 text in files named "pwd_<key>.sn" under the
 * app's internal files directory. getCertFileDir chooses the directory and, as a side effect, sets
 * the static sdcardAble flag. The read and save methods check that flag right afterwards to choose
 * between plain file streams and the Context file API. Results come back as strings, with negative
 * codes for failures.
 */
package com.wellebex.obmbase.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.bouncycastle.util.encoders.Base64;

/**
 * 证书密码本地存储类
 * 
 */
public class CertFileUtil {

	/**
	 * Subdirectory placed under context.getFilesDir(), not on external storage.
	 */
	private static String APPDIR = File.separator+"WELLEBEX_OBM_CERT/";//应用私有目录下，其他应用不可读
	/**
	 * Written only by getCertFileDir; callers must call that method before reading the flag.
	 */
	private static boolean sdcardAble = false;
	
	/**
	 * 获取证书文件的存储路径
	 */
	public static String getCertFileDir(Context context) {
		String dirs = "";
		// Either way the directory lies under getFilesDir(): a mounted external medium selects the
		// APPDIR subfolder, otherwise the files root is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(context.getFilesDir(), APPDIR);
			if (!file.exists()) {
			    file.mkdirs();
			}
			dirs = file.getPath();
			sdcardAble = true;
		}else{
			sdcardAble = false;
			dirs = context.getFilesDir().getPath();
		}
		return dirs;
	}
	
	/**
	 * 删除文件
	 * @param fileName
	 */
	public static boolean deleteFile(String fileName){
		File file = new File(fileName);
		// Returns false, without trying to delete, when the path is missing or is a directory.
		if (file.isFile() && file.exists()){
			return file.delete();
		}
		return false;
	}
	
	/**
	 * 读取存储的证书密码本地文件
	 * @param context
	 * @param pubKeyHashCode 每个证书对应的唯一Key
	 */
	public static String readCertPassFile(Context context,String pubKeyHashCode){
		// "-10" means no key was given; the subfolder branch also returns it when the file does
		// not exist.
		if(pubKeyHashCode == null || "".equals(pubKeyHashCode)){
			return "-10";
		}
		// For example, key "ab12" gives the file name "pwd_ab12.sn".
		pubKeyHashCode = "pwd_"+pubKeyHashCode+".sn";
		String passwd = "";
		String dir = getCertFileDir(context);
		if (sdcardAble) {
			try {
				File file = new File(dir+"/"+pubKeyHashCode);
				if (!file.exists()){
					return "-10";
				}			
				FileInputStream fin = new FileInputStream(dir+"/"+pubKeyHashCode);
				// Reads the whole file in one read, sized by available().
				byte[] buffer = new byte[fin.available()];
				fin.read(buffer);
				fin.close();
				passwd = new String(Base64.decode(buffer));
			} catch (Exception e) {
				e.printStackTrace();
				return "-1";
			}
		} else {
			try {
				// When the file is missing, openFileInput throws and this branch returns "-2", not
				// "-10".
				FileInputStream fin = context.openFileInput(pubKeyHashCode);
				byte[] buffer = new byte[fin.available()];
				fin.read(buffer);
				fin.close();
				passwd = new String(Base64.decode(buffer));
			} catch (Exception e) {
				e.printStackTrace();
				return "-2";
			}
		}
		return passwd;
	}
	
	/**
	 * 本地存储用户输入的证书密码
	 * @param context
	 * @param pubKeyHashCode 每个证书对应的唯一Key
	 * @param passwd 证书密码
	 * @return 0 表示文件保存成功；
	 * -5. 证书key没有作为文件名前缀；
	 * -1 SDCARD存储失败；
	 * -2 应用私有文件夹存储失败；
	 */
	public static String saveCertPassFile(Context context,String pubKeyHashCode,String passwd){
		// "-5" means no key was given; no file is written.
		if(pubKeyHashCode == null || "".equals(pubKeyHashCode)){
			return "-5";
		}
		pubKeyHashCode = "pwd_"+pubKeyHashCode+".sn";
		String dir = getCertFileDir(context);
		if (sdcardAble) {
			LogFileUtils.writeLog("有内存卡："+dir);
			Log.d("tag", "有内存卡："+dir);
			try {
				FileOutputStream fout = new FileOutputStream(dir+"/"+pubKeyHashCode);
				// Encoded with the platform default charset and then Base64; readCertPassFile
				// reverses both steps.
				byte[] bytes = passwd.getBytes();
				bytes = Base64.encode(bytes);
				fout.write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
				return "-1";
			}
		}else{
			LogFileUtils.writeLog("无内存卡："+dir);
			Log.d("tag", "无内存卡："+dir);
			try {
				FileOutputStream fout = context
						.openFileOutput(pubKeyHashCode, Context.MODE_PRIVATE);
				byte[] bytes = passwd.getBytes();
				bytes = Base64.encode(bytes);
				fout.write(bytes);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return "-2";
			}
		}
		return "0";
	}
}
