package com.wellebex.obmbase.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Device certificate. createCSR makes an RSA key pair and a PKCS#10 request (the private key waits
 * in app-private storage); saveCert keeps the issued certificate per serial number: a PKCS#12 store
 * holding the key and its certificate, locked with the certificate password (kept by
 * CertFileUtil), and the certificate text as issued, which CertUtil.verify reads.
 */
public class CAUtils {
    private static final String PENDING_KEY = "obm_csr.key";

    static {
        if (Security.getProvider("BC") == null) { // Android has its own; a JVM needs one for CertUtil
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** @return the DER request, Base64 */
    public static String createCSR(Activity activity) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=" + activity.getPackageName()), pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        FileOutputStream out = activity.openFileOutput(PENDING_KEY, Context.MODE_PRIVATE);
        out.write(pair.getPrivate().getEncoded());
        out.close();
        return Base64.encodeToString(csr, Base64.NO_WRAP);
    }

    /** @param cert the issued certificate (or chain), PEM or Base64; it must hold the requested key */
    public static boolean saveCert(Activity activity, String cert, String pwd, String sn) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(read(activity.getFileStreamPath(PENDING_KEY))));
            Certificate own = null;
            for (Certificate c : CertUtil.convB64Str2Certs(cert)) {
                if (((RSAPublicKey) c.getPublicKey()).getModulus().equals(((RSAPrivateKey) key).getModulus())) {
                    own = c;
                }
            }
            if (own == null || !"0".equals(CertFileUtil.saveCertPassFile(activity, sn, pwd))) {
                return false;
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry(sn, key, pwd.toCharArray(), new Certificate[]{own});
            FileOutputStream out = new FileOutputStream(file(activity, sn, ".p12"));
            store.store(out, pwd.toCharArray());
            out.close();
            out = new FileOutputStream(file(activity, sn, ".cer"));
            out.write(cert.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            LogFileUtils.writeLog("saveCert---Exception:" + e.getLocalizedMessage());
            return false;
        }
    }

    public static boolean isHaveCert(Activity activity, String sn) {
        try {
            return file(activity, sn, ".cer").exists() && key(activity, sn) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** @return the SHA1withRSA signature of data, Base64 */
    public static String sign(Activity activity, String data, String sn, String charset) throws Exception {
        return Base64.encodeToString(CertUtil.sign(data.getBytes(charset), key(activity, sn), null), Base64.NO_WRAP);
    }

    /** Checks the signature (UTF-8 data) and the stored certificate chain and its validity. */
    public static boolean checkSign(Activity activity, String data, String signData, String sn) {
        try {
            String cert = new String(read(file(activity, sn, ".cer")), "UTF-8");
            return CertUtil.verify(data.getBytes("UTF-8"), Base64.decode(signData, Base64.NO_WRAP), cert, null, null);
        } catch (Exception e) {
            LogFileUtils.writeLog("checkSign---Exception:" + e.getLocalizedMessage());
            return false;
        }
    }

    private static PrivateKey key(Context context, String sn) throws Exception {
        char[] pwd = CertFileUtil.readCertPassFile(context, sn).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(file(context, sn, ".p12"));
        store.load(in, pwd);
        in.close();
        return (PrivateKey) store.getKey(sn, pwd);
    }

    private static File file(Context context, String sn, String ext) {
        return new File(CertFileUtil.getCertFileDir(context), "cert_" + sn + ext);
    }

    private static byte[] read(File file) throws Exception {
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(bytes);
        in.close();
        return bytes;
    }
}
