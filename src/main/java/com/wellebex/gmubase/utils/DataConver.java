package com.wellebex.gmubase.utils;

/** Byte conversions used by EncryptUtils. */
public class DataConver {

    /** Lower-case hex text of the bytes. */
    public static String conver2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The int as 4 bytes, most significant first (the inverse of EncryptUtils.byteArrayToInt). */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
