package com.gardelia.tools;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {
	public static final byte[] ZERO_IV = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static String decryptAes(String password,String content) throws GeneralSecurityException {
    	try {
            SecretKeySpec keySpec = deriveAesKey(password);
            byte[] ciphertext = Base64.decode(content,0);
            byte[] ivC =ZERO_IV;
            Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(2,keySpec, new IvParameterSpec(ivC));
            ciphertext=  cipher.doFinal(ciphertext);
            return new String(ciphertext,"UTF-8");
        }catch(UnsupportedEncodingException e)
        {

        	throw new GeneralSecurityException(e);
        }
    }
    
    public static byte[] decryptAesBytes(String password,String content) throws GeneralSecurityException {
    	try {
            SecretKeySpec keySpec = deriveAesKey(password);
            byte[] ciphertext = Base64.decode(content,0);
            byte[] ivC =ZERO_IV;
            Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(2,keySpec, new IvParameterSpec(ivC));
            ciphertext=  cipher.doFinal(ciphertext);
            return ciphertext;
        }catch(UnsupportedEncodingException e)
        {

        	throw new GeneralSecurityException(e);
        }
    }
    
    public static String encryptRsa(String contentString)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory
                .generatePublic(new X509EncodedKeySpec(Base64.decode(System.getProperty("gardelia.key", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLV9SE/J3XFcjyBpFy/1DcAIbovqmXTVdVw4gnf3FOiteG6VP/brRn0zhbSx6sJvHk+ZTlGE4wqJC0ZoZ79Gp2+ROJ/80VCTAsszd94rxno9xN7o3vXjSkwARYbupVHoIiB0qDGNLjCBg0r545UZKdT1p0GBjBmKU29HBgKi/ojwIDAQAB"),0)));
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain_byte = contentString.getBytes("UTF-8");
            plain_byte=doFinalInBlocks(cipher,plain_byte,publicKey.getModulus().bitLength());
            return Base64.encodeToString(plain_byte,2);
        } catch (Exception e) {
            throw new RuntimeException("加密字符串[" + contentString + "]时遇到异常", e);
        }
    }
    public static String encryptAes(String password,String content) throws GeneralSecurityException {
        try {
            SecretKeySpec keySpec = deriveAesKey(password);
            byte[] ivC =ZERO_IV;
            byte[] ciphertext=content.getBytes("UTF-8");
            Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(1,keySpec, new IvParameterSpec(ivC));
            ciphertext=  cipher.doFinal(ciphertext);
            return Base64.encodeToString(ciphertext,0);
        }catch(UnsupportedEncodingException e)
        {
        	throw new GeneralSecurityException(e);
        }
    }
    public static SecretKeySpec deriveAesKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest=MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        return keySpec;
    }
    
    public static byte[] doFinalInBlocks(Cipher cipher, byte[] data, int key_bit_length) {

        // PKCS#1 padding takes 11 bytes of each block
        int MAX_ENCRYPT_BLOCK = key_bit_length / 8 - 11;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            int offSet = 0;
            int i = 0;
            byte[] cache=null;


            while (data.length > offSet) {
                if (data.length - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, data.length - offSet);
                }
                bos.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }

            return bos.toByteArray();
        } catch (Exception e) {

            throw new RuntimeException("加解密阀值为[" + MAX_ENCRYPT_BLOCK + "]的数据时发生异常", e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
