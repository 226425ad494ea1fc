/*
 * Static helpers for SHA-256 digests, HMAC-SHA1 signing, AES/CBC/PKCS5 encryption and decryption,
 * and reading a packed encrypted file. The String overloads turn text into bytes and Base64, then
 * hand off to the byte[] overloads, which build a SecretKeySpec and IvParameterSpec and run a
 * fresh Cipher. The file reader splits a 4-byte seed from the ciphertext. It derives the key from
 * the SHA-256 of the app id and the IV from the seed's SHA-256, then calls decryptAES. No state is
 * kept between calls.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;

import android.util.Base64;

import com.wellebex.gmubase.manager.AppConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * 功能描述
 * Sha， Aes加解密工具类
**/
public class EncryptUtils {
    /**
     * Reads b[0..3] as a big-endian int, so b needs at least four bytes. For example,
     * {0x00,0x00,0x01,0x02} gives 0x0102 = 258. Masking each byte with 0xFF stops negative bytes
     * from sign-extending into the higher bits.
     */
    public static int byteArrayToInt( byte[] b){
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    /**
     * 解密Base64编码的AES密文，失败时返回null
     */
    public static String decrypt(String content, String key) {
        try {
            // The UTF-8 key must be 16, 24 or 32 bytes, or init throws and the catch below returns
            // null.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A fixed 16-byte IV, one AES block, so only ciphertext made with this same IV
            // decrypts correctly.
            IvParameterSpec iv = new IvParameterSpec("light-2018-light".getBytes("utf-8"));//使用CBC模式，需要一个向量iv
            cipher.init(Cipher.DECRYPT_MODE, secretKey,iv);
            // Bad Base64, a wrong key or bad padding all reach the catch, and the caller gets
            // null.
            byte[] result = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String hmacSHA1(String encryptText, String encryptKey) {
        // On any failure this empty string is returned, unlike decrypt, which returns null.
        String value = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secret = new SecretKeySpec(encryptKey.getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(secret);
            byte[] digest = mac.doFinal(encryptText.getBytes("UTF-8"));
            // The 20-byte HMAC-SHA1 digest becomes 28 Base64 characters with no line breaks.
            value = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static byte[] sha(byte[] val,String instance) throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance(instance);
        md.update(val);

        return md.digest();
    }

    public static byte[] sha256(String val) throws Exception{

        return sha256(val.getBytes("UTF-8"));
    }

    /**
     * 生成sha256
     * @param val - 需要生成sha256的原字符串
     * @return 将sha256的值转换为Hex格式的string
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String sha2562HexStr(String val) throws Exception{

        byte[] sha256 = sha256(val.getBytes("UTF-8"));
        return DataConver.conver2HexStr(sha256);
    }

    /**
     * 生成sha256
     * @param val - 需要生成sha256的原值(byte[])
     * @return 返回生成的sha256值
     * @throws NoSuchAlgorithmException
     */
    public static byte[] sha256(byte[] val) throws NoSuchAlgorithmException {

        return sha(val ,"SHA-256");

    }

    /**
     * Returns val[8..23], 16 bytes or one AES block. For a 32-byte SHA-256 digest this is a middle
     * slice.
     */
    public static byte[] getIvOfASE(byte[] val) {

        return Arrays.copyOfRange(val, 8, 24);
    }

    public static byte[] encryptAES(byte[] val, byte[] key, byte[] iv)throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException{

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

        return cipher.doFinal(val);
    }

    public static String encryptAES(String val, String key, String iv) throws NoSuchPaddingException,
            BadPaddingException,
            InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            IllegalBlockSizeException,
            UnsupportedEncodingException,
            InvalidKeyException {

        // key and iv use the platform default charset. They must come out at 16/24/32 bytes and 16
        // bytes, or the cipher rejects them.
        byte[] encryptAES = encryptAES(val.getBytes("utf-8"), key.getBytes(), iv.getBytes());
        // Base64.DEFAULT can insert line breaks, unlike the NO_WRAP output of hmacSHA1.
        return Base64.encodeToString(encryptAES, Base64.DEFAULT);
    }

    public static byte[] decryptAES(byte[] val, byte[] key, byte[] iv) throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            IOException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        return cipher.doFinal(val);
    }

    public static String decryptAES(String encStr, String key, String iv) throws NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            IOException,
            BadPaddingException,
            IllegalBlockSizeException, InvalidKeyException {

        byte[] keyBytes = key.getBytes();
        byte[] ivBytes = iv.getBytes();

        byte[] val = Base64.decode(encStr, Base64.DEFAULT);
        // The plaintext bytes are decoded with the platform default charset, not forced UTF-8.
        return new String(decryptAES(val, keyBytes, ivBytes));
    }

    public static String decryptAES(String encryptFilePath, Context context) throws Exception {
        InputStream is = null;
        File encryptFile = new File(encryptFilePath);
        // A real file at this path wins, otherwise the same string is opened as an asset name.
        if (encryptFile.exists()) {
            is = new FileInputStream(encryptFilePath);
        } else {
            is = context.getResources().getAssets().open(encryptFilePath);
        }
        // The buffer is sized by available(), and readFully then expects that many bytes.
        int fileLength = is.available();
        byte[] buffer = new byte[fileLength];
        new DataInputStream(is).readFully(buffer);
        is.close();

        // 前4个字节为生成iv所用的整数，其余为密文
        byte[] ivSeedB = new byte[4];
        System.arraycopy(buffer, 0, ivSeedB, 0, 4);
        int ivSeed = byteArrayToInt(ivSeedB);
        LogUtils.d("Aes", "decrypt iv:" + ivSeed);

        // Files shorter than 4 bytes make these copies throw.
        byte[] value = new byte[fileLength - 4];
        System.arraycopy(buffer, 4, value, 0, fileLength - 4);

        // A 32-byte SHA-256 key selects AES-256.
        byte[] keyB = EncryptUtils.sha256(AppConfig.getAppId());
        // The seed is turned back into bytes and hashed, and bytes 8–23 of that digest form the
        // IV. The same seed therefore always gives the same IV.
        byte[] ivB = EncryptUtils.getIvOfASE(EncryptUtils.sha256(DataConver.intToByteArray(ivSeed)));
        return new String(EncryptUtils.decryptAES(value, keyB, ivB));
    }
}
