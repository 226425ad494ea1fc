/*
 * Runs the device certificate flow through an ObmPage and checks every signature it produces with
 * a real public key. The page first makes a key and a signed request, the test acts as the CA and
 * issues a chain with Bouncy Castle, and the page then stores, reports and signs with that chain.
 * The order matters: saveCert compares the chain with the key that getCSR or createCSR made
 * earlier. Other tests cover CertUtil with one self-signed certificate, signing when no
 * certificate is installed, and refusing a chain issued for a different key.
 */
package com.wellebex.obmbase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.util.Base64;

import com.wellebex.obmbase.ObmPage;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

/** Certificate request, install, status and signing. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

    /**
     * Parses a reply script with ObmPage.reply and returns its body.data object.
     */
    private static JSONObject data(String script) throws Exception {
        return ObmPage.reply(script).getJSONObject("body").getJSONObject("data");
    }

    /** The CA's side: a certificate for the requested key, then the CA's own (self-signed). */
    private static X509Certificate[] issue(SubjectPublicKeyInfo key) throws Exception {
        // Each call makes a fresh 2048-bit CA key, so chains from separate calls never share a CA.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair ca = generator.generateKeyPair();
        X500Name caName = new X500Name("CN=Test CA");
        // The certificates are valid from one minute ago, which allows for clock differences,
        // until 86400000 ms (24 hours) from now.
        Date from = new Date(System.currentTimeMillis() - 60000), to = new Date(System.currentTimeMillis() + 86400000L);
        JcaContentSignerBuilder signer = new JcaContentSignerBuilder("SHA256withRSA");
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        // Leaf first: index 0 is the device certificate for the requested key, with serial 10 and
        // subject CN=device. Index 1 is the CA's own self-signed certificate, with serial 1.
        return new X509Certificate[]{
                converter.getCertificate(new X509v3CertificateBuilder(caName, BigInteger.TEN, from, to,
                        new X500Name("CN=device"), key).build(signer.build(ca.getPrivate()))),
                converter.getCertificate(new X509v3CertificateBuilder(caName, BigInteger.ONE, from, to, caName,
                        SubjectPublicKeyInfo.getInstance(ca.getPublic().getEncoded())).build(signer.build(ca.getPrivate())))};
    }

    /** The chain as the server sends it: the DER certificates one after another, Base64. */
    private static String b64(X509Certificate[] chain) throws Exception {
        // The DER certificates are joined with no separator, and NO_WRAP keeps the Base64 on one
        // line.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (X509Certificate cert : chain) {
            out.write(cert.getEncoded());
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void requestInstallCheckAndSign() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("getCSR", "{}");
        // Polls up to 2000 times, 5 ms apart (about 10 s), running pending main-thread work each
        // time, until a reply script appears.
        for (int i = 0; i < 2000 && page.lastScript() == null; i++) { // made on its own thread
            Thread.sleep(5);
            ObmPage.idle();
        }
        JSONObject csr = data(page.lastScript());
        assertFalse(csr.getString("device_tag").isEmpty());
        // The request's signature is checked with the public key it carries, which shows that the
        // request was signed by the key it asks a certificate for.
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(csr.getString("csr"), Base64.DEFAULT));
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));

        X509Certificate[] chain = issue(request.getSubjectPublicKeyInfo());
        // The body for saveCert is the chain, a password, and sn, the serial that later calls use
        // to name this certificate.
        String save = new JSONObject().put("cert", b64(chain)).put("pwd", "123456").put("sn", "SN1").toString();
        assertEquals("1", data(page.call("saveCert", save)).getString("status"));
        assertTrue(new File(page.activity.getFilesDir(), "WELLEBEX_OBM_CERT/pwd_SN1.sn").exists()); // not on shared storage

        // Asks about two serials, but only SN1 was saved, so the reply names SN1 with status 1.
        JSONObject status = data(page.call("checkCertStatus", "{\"sn\":[\"SN0\",\"SN1\"]}"));
        assertEquals("1", status.getString("status"));
        assertEquals("SN1", status.getString("sn"));

        // The content mixes a string and an object, and the object's signature is over its JSON
        // text {"a":1}.
        JSONObject signed = data(page.call("sign", "{\"sn\":\"SN1\",\"content\":[\"hello\",{\"a\":1}]}"));
        assertEquals("SN1", signed.getString("sn"));
        JSONArray signatures = signed.getJSONArray("signData");
        String[] texts = {"hello", "{\"a\":1}"};
        for (int i = 0; i < texts.length; i++) {
            // Each signature is checked in order with SHA1withRSA against the leaf's public key,
            // chain[0].
            Signature verify = Signature.getInstance("SHA1withRSA");
            verify.initVerify(chain[0].getPublicKey());
            verify.update(texts[i].getBytes("UTF-8"));
            assertTrue(verify.verify(Base64.decode(signatures.getString(i), Base64.DEFAULT)));
        }
        // the stored chain checks a signature, and refuses it for other data
        assertTrue(CAUtils.checkSign(page.activity, "hello", signatures.getString(0), "SN1"));
        assertFalse(CAUtils.checkSign(page.activity, "hullo", signatures.getString(0), "SN1"));
    }

    @Test
    public void singleSelfSignedCertificateVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair own = generator.generateKeyPair();
        X500Name name = new X500Name("CN=self");
        // A self-signed certificate, so it acts as its own issuer.
        X509Certificate self = new JcaX509CertificateConverter().getCertificate(new X509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
                name, SubjectPublicKeyInfo.getInstance(own.getPublic().getEncoded()))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(own.getPrivate())));
        byte[] signature = CertUtil.sign("hello".getBytes("UTF-8"), own.getPrivate(), null);
        // The chain passed in holds only this one certificate.
        assertTrue(CertUtil.verify("hello".getBytes("UTF-8"), signature, b64(new X509Certificate[]{self}), null, null));
    }

    @Test
    public void signWithoutCertificateAsksToInstallOne() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // With no certificate stored under NONE the call returns no reply. An alert with the
        // expected message is shown instead.
        assertEquals(null, page.call("sign", "{\"sn\":\"NONE\",\"content\":[\"x\"]}"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("请安装证书"));
    }

    @Test
    public void certificateForAnotherKeyIsRefused() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // Makes the device key and request first, so that saveCert has a key to compare the chain
        // with.
        CAUtils.createCSR(page.activity);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The chain is issued for a freshly generated key, not the device's.
        X509Certificate[] foreign = issue(SubjectPublicKeyInfo.getInstance(generator.generateKeyPair().getPublic().getEncoded()));
        String save = new JSONObject().put("cert", b64(foreign)).put("pwd", "1").put("sn", "SN2").toString();
        // Status 0 means refused. checkCertStatus then reports 0 with an empty sn, so nothing was
        // stored under SN2.
        assertEquals("0", data(page.call("saveCert", save)).getString("status"));
        JSONObject status = data(page.call("checkCertStatus", "{\"sn\":[\"SN2\"]}"));
        assertEquals("0", status.getString("status"));
        assertEquals("", status.getString("sn"));
    }
}
