/*
 * Wraps JCE ciphers for RSA with PKCS#1 padding and for AES in CBC mode with PKCS#5 padding,
 * converting strings with the platform default charset. On empty input or any failure each method
 * returns null or an empty string, and exceptions log only the input lengths.
 */
package com.qualerex.tool;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    private final static String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";//AES是加密方式 CBC是工作模式 PKCS5Padding是填充模式
    private final static String AES = "AES";//安全加密算法
    /**
     * The same fixed 16-byte IV built from this string is used to encrypt and to decrypt, so
     * encryptAES output decrypts only through decryptAES with the same key.
     */
    private final static String IV_CIPHER = "0000000000000000";//偏移量(16位)
    private final static String RSA = "RSA";
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";//Cipher获取的格式
    /**
     * RSA算法，使用公钥加密
     *
     * @param str
     * @param publicKey
     */
    public static byte[] encryptRSA(String str, byte[] publicKey) {
        // publicKey is raw X.509 DER bytes, and the result is raw ciphertext, not Base64. PKCS#1
        // padding limits input to the key size minus 11 bytes, so a 2048-bit key takes at most 245
        // bytes of str.
        if (TextUtils.isEmpty(str))
            return null;
        byte[] encryptByte = null;
        try {
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            PublicKey publicK = keyFactory.generatePublic(x509KeySpec);

            // 对数据加密

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicK);

            encryptByte = cipher.doFinal(str.getBytes());
        } catch (Exception ex) {
            CRLog.w("encryptRSA ex:" + ex.getMessage() + " publicKey:" + publicKey.length + " src:" + str.length());
        }

        return encryptByte;
    }

    /**
     * Both arguments are Base64 without line wraps, the key in PKCS#8 DER form, so encryptRSA
     * output must be Base64-encoded before it is passed here.
     */
    public static String decryptRSA(String encryptStr, String privateKey) {
        if (TextUtils.isEmpty(encryptStr))
            return "";
        String ret = "";
        try {
            byte[] kbytes = Base64.decode(privateKey, Base64.NO_WRAP);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(kbytes);

            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            PrivateKey privateK = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

            // 解密数据
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateK);
            byte[] decryptbyte = cipher.doFinal(Base64.decode(encryptStr, Base64.NO_WRAP));
            ret = new String(decryptbyte);
        } catch (Exception ex) {
            CRLog.w("decryptRSA ex:" + ex.getMessage() + " publicKey:" + privateKey.length() + " src:" + encryptStr.length());
        }
        return ret;
    }

    /**
     * AES加密 返回一个byte数组
     *
     * @param content  待加密的内容
     * @param password 加密的秘钥
     */
    public static byte[] encryptAES(String content, String password) {
        // The key is the password bytes as they stand, so they must total 16, 24 or 32 bytes;
        // otherwise init throws and null is returned. Padding rounds the output up to a multiple
        // of 16 bytes, so 20 bytes of content encrypt to 32.
        if (TextUtils.isEmpty(content))
            return null;
        try {
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), AES);//根据Key长度不同封装成AES-128 AES-192 AES-256
            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);//创建密码器
            IvParameterSpec iv = new IvParameterSpec(IV_CIPHER.getBytes());//为密码盒子提供偏移量
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);//初始化密码盒子
            return cipher.doFinal(content.getBytes()); //加密
        } catch (Exception ex) {
            CRLog.w("encryptAES ex:" + ex.getMessage() + " src:" + content.length());
        }
        return null;
    }


   /*
    * 解密
    *
    * @param content 解密内容
    * @param aesKey  解密秘钥
    */
    public static byte[] decryptAES(byte[] content, String aesKey) {
        // Expects raw ciphertext from encryptAES. A key of the wrong length, truncated input or
        // bad padding makes the cipher throw, and null is returned.
        if (content == null || content.length <= 0)
            return null;
        try {
            SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(), AES);//根据Key长度不同封装成AES-128 AES-192 AES-256
            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            IvParameterSpec iv = new IvParameterSpec(IV_CIPHER.getBytes());//为密码盒子提供偏移量
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            return cipher.doFinal(content);
        } catch (Exception ex) {
            CRLog.w("decryptAES ex:" + ex.getMessage() + " src:" + content.length);
        }
        return null;
    }
}
