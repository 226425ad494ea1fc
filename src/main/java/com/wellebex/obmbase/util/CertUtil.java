/*
 * Parses X.509 certificates from PEM/Base64 text or DER bytes through one lazily created Bouncy
 * Castle CertificateFactory, and signs or verifies data. verify first checks each certificate in
 * the supplied chain against its issuer, which must also be in the chain; a self-signed
 * certificate is checked against its own key. It then picks the leaf certificate, checks the data
 * signature with that certificate's public key, and finally checks that the leaf has not expired.
 */
package com.wellebex.obmbase.util;

import android.util.Log;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class CertUtil {
  /**
   * Created on first use by either conversion method and then reused.
   */
  private static CertificateFactory cf;
  /**
   * Looked up once at class load; a null result here makes CertificateFactory.getInstance throw
   * IllegalArgumentException.
   */
  private static Provider provBC = Security.getProvider("BC");
  
  /**
   * base64编码的buf转证书对象
   * @param sBase64
   * @return 证书对象
   * @throws CertificateException
   */
  public static X509Certificate convB64Str2Cert(String sBase64) throws CertificateException{
	  // Removes the PEM header and footer lines and all line breaks, so both armoured PEM and bare
	  // Base64 decode to DER.
	  return convBin2Cert(
			  Base64.decode(sBase64.replaceAll("-----BEGIN CERTIFICATE-----", "")
				.replaceAll("-----END CERTIFICATE-----", "")
				.replaceAll("\r", "")
				.replaceAll("\n", ""), Base64.DEFAULT));
  }
  
  /**
   * base64编码的buf转证书列表
   * @param sBase64
   * @return 证书列表
   * @throws CertificateException 
   */
  public static Collection<Certificate> convB64Str2Certs(String sBase64) throws CertificateException{
	  
	  return convBin2Certs(
			  Base64.decode(sBase64.replaceAll("-----BEGIN CERTIFICATE-----", "")
				.replaceAll("-----END CERTIFICATE-----", "")
				.replaceAll("\r", "")
				.replaceAll("\n", ""), Base64.DEFAULT));
  }
  
  /**
   * 二进制buf转证书对象
   * @param buf
   * @return 证书对象
   * @throws CertificateException
   */
  public static X509Certificate convBin2Cert(byte[] buf) throws CertificateException{
    try {
      if (cf == null) {
        cf = CertificateFactory.getInstance("X.509", provBC);
      }
      ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(buf);
      // Returns the first certificate in the bytes.
      return (X509Certificate)cf.generateCertificate(bArrayInputStream);
    } catch (CertificateException e) {
    	throw e;
    }
  }
  
  /**
   * 二进制buf转证书列表
   * @param buf
   * @return 证书列表
   * @throws CertificateException
   */
  @SuppressWarnings("unchecked")
  public static Collection<Certificate> convBin2Certs(byte[] buf) throws CertificateException{
	  try {
          if (cf == null) {
            cf = CertificateFactory.getInstance("X.509", provBC);
          }
          ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(buf);
          // Returns every certificate found in the bytes, in stream order.
          return (Collection<Certificate>) cf.generateCertificates(bArrayInputStream);
        } catch (CertificateException e) {
        	throw e;
        }
  }
  
  /**
   * 从证书列表中查找指定DN的证书
   * @param certs 证书列表
   * @param dn DN
   * @param type 1subjectDN 2issuerDN
   * @return 证书对象
   */
  private static X509Certificate getCert(Collection<Certificate> certs, Principal dn, String type) {
    // Type "1" matches on subject DN, and any other value matches on issuer DN; the first match
    // wins.
    Iterator<Certificate> iter = certs.iterator();
    while (iter.hasNext()) {
      X509Certificate x509Cert = (X509Certificate)iter.next();
      if("1".equals(type)){
        if (dn.equals(x509Cert.getSubjectDN())) {
          return x509Cert;
        }
      }else{
        if (dn.equals(x509Cert.getIssuerDN())) {
          return x509Cert;
        }
      }
    }
    return null;
  }
  
  /**
   * 获取用户证书(证书链中未签发其他证书的叶子节点)
   * @param certs 证书列表
   */
  private static X509Certificate getUserCert(Collection<Certificate> certs) {
    Iterator<Certificate> iter = certs.iterator();
    while (iter.hasNext()) {
      X509Certificate x509Cert = (X509Certificate)iter.next();
      Principal subjectDN = x509Cert.getSubjectDN();
      // Looks for a certificate that this one issued; if none exists, this one is a leaf.
      X509Certificate pCert = getCert(certs, subjectDN, "2");
      // For a chain [user, CA], the CA's subject matches the user's issuer, so only the user
      // certificate is returned, whatever the order.
      if(pCert == null || certs.size() == 1){ //单张证书即用户证书(自签名时其签发者是它自己)
        return x509Cert;
      }
    }
    // Null when every certificate issued another one in the list.
    return null;
  }
  
  
  /**
   * 签名
   * @param data 需签名数据
   * @param priKey 私钥
   * @param signAlgorithm 签名算法
   * @throws Exception
   */
  public static byte[] sign( byte[] data,PrivateKey priKey, String signAlgorithm) throws Exception{
    // Null or empty falls back to SHA1withRSA.
    if(signAlgorithm == null || signAlgorithm.equals("")) signAlgorithm = "SHA1withRSA";
    java.security.Signature s = java.security.Signature.getInstance(signAlgorithm);
    s.initSign(priKey);
    s.update(data);
    return s.sign();
  }
  

  
  /**
   * 验证签名
   * @param data 数据
   * @param signedData 签名数据
   * @param certChain base64编码的证书链
   * @param cert 证书
   * @param signAlgorithm 签名算法
   * @throws Exception
   */
  public static boolean verify( byte[] data, byte[] signedData,String certChain,X509Certificate cert, String signAlgorithm) throws Exception{
    if(signAlgorithm == null || signAlgorithm.equals("")) signAlgorithm = "SHA1withRSA";
    boolean retFlag = false;

    // The chain is read from the Base64 text.
    Collection<Certificate> certs = convB64Str2Certs(certChain);
    Iterator<Certificate> iter = certs.iterator();
    while (iter.hasNext()) {
      X509Certificate x509Cert = (X509Certificate)iter.next();
      Principal issuerDN = x509Cert.getIssuerDN();
      Principal subjectDN = x509Cert.getSubjectDN();
      PublicKey publicKey = x509Cert.getPublicKey();
      Log.i("TAG", "verify ----issuerDN ："+issuerDN+"------subjectDN:"+subjectDN
          +"----sn:"+x509Cert.getSerialNumber());
      //自签名证书
      if(issuerDN.equals(subjectDN)){
        // X509Certificate.verify throws on a bad signature, so chain failures propagate as
        // exceptions instead of a false result.
        x509Cert.verify(publicKey);
      }else{  //验证由上级证书签发的证书
        X509Certificate issurCert = getCert(certs, issuerDN, "1");
        if(issurCert == null){
          // Thrown when an issuer named by a certificate is not in the chain.
          throw new RuntimeException("证书链不完整");
        }else{
          x509Cert.verify(issurCert.getPublicKey());
        }
      }
    }
    
    PublicKey userPublicKey = null;
    java.security.Signature sign = java.security.Signature.getInstance(signAlgorithm);
    // The data signature is checked against the leaf certificate, not against the cert argument.
    X509Certificate userCert = getUserCert(certs);
    userPublicKey = userCert.getPublicKey();
    sign.initVerify(userPublicKey);
    sign.update(data);
    
    if(sign.verify(signedData)){
      Date notAfter = userCert.getNotAfter();
      //检查用户证书有效期
      if(notAfter.compareTo(new Date()) >= 0)
        retFlag = true;
    }
    // False means a wrong signature or an expired leaf; chain problems surface as exceptions.
    return retFlag;
  }

}
