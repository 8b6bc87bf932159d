/*
 * Encrypts strings to Base64 text and decrypts them back using DES in CBC mode with PKCS7 padding,
 * registering the Bouncy Castle provider before each cipher lookup. encrypt turns the UTF-8 bytes
 * into ciphertext via encryptBytes and Base64-encodes the result without line breaks; decrypt
 * reverses these steps via decryptBytes. Both public methods return null for null input and an
 * empty string when key setup, cipher lookup or the cipher itself fails.
 */
package com.prilaren.wx.wechatpay1;

import android.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

    /**
     * 加密
     */
    public static String encrypt(String origin) {

        if (null == origin) return null;

        byte[] desEncrypt = new byte[0];
        try {
            desEncrypt = encryptBytes(origin.getBytes("utf-8"), "".getBytes("utf-8"));
        } catch (Exception e) {
            desEncrypt = null;
        }
        if (null == desEncrypt) return "";
        return Base64.encodeToString(desEncrypt, Base64.NO_WRAP);
    }


    /**
     * 解密
     *
     * @param encryText 待解密的字符串
     */
    public static String decrypt(String encryText) {
        if (null == encryText) return null;

        byte[] bt = null;
        try {
            // Base64 decoding errors, such as IllegalArgumentException on malformed input, land in
            // the same catch as cipher errors.
            bt = decryptBytes(Base64.decode(encryText.getBytes("utf-8"), Base64.NO_WRAP),
                    "".getBytes());
        } catch (Exception e) {
            bt = null;
        }

        if (null == bt) return "";

        String strDe;
        try {
            // Java always supports UTF-8, so the null branch below is not expected to run.
            strDe = new String(bt, "utf-8");
        } catch (UnsupportedEncodingException e) {
            strDe = null;
        }
        return strDe;
    }


    /**
     * Builds a DES key from the key bytes, registers Bouncy Castle and encrypts with a fixed IV.
     * decryptBytes must use the same key and IV for the round trip to recover the input.
     */
    private static byte[] encryptBytes(byte[] encryptData, byte[] key) throws Exception {
        DESKeySpec deskey = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey deskey2 = keyFactory.generateSecret(deskey);
        // Runs on every call; once the provider is installed, addProvider returns -1 and leaves
        // the provider list unchanged.
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "");

        byte[] ivb = {1, 2, 3, 4, 5, 6, 7, 8};
        AlgorithmParameterSpec iv = new IvParameterSpec(ivb);

        cipher.init(Cipher.ENCRYPT_MODE, deskey2, iv);

        return cipher.doFinal(encryptData);
    }


    private static byte[] decryptBytes(byte[] decryptData, byte[] key) throws Exception {
        DESKeySpec deskey = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey deskey2 = keyFactory.generateSecret(deskey);
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "");

        byte[] ivb = {1, 2, 3, 4, 5, 6, 7, 8};
        AlgorithmParameterSpec iv = new IvParameterSpec(ivb);

        cipher.init(Cipher.DECRYPT_MODE, deskey2, iv);

        return cipher.doFinal(decryptData);
    }

}
