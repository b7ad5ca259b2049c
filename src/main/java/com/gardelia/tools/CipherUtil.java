/*
 * Provides string encryption helpers. AES runs in CBC mode with PKCS5 padding, keyed by the
 * SHA-256 digest of a password and always using the fixed ZERO_IV, with Base64 for the text form.
 * RSA public-key encryption splits long input into padded blocks. The three AES methods share
 * deriveAesKey and rethrow UTF-8 encoding failures as GeneralSecurityException. encryptRsa relies
 * on doFinalInBlocks to chunk the plaintext by key size.
 */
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
	/**
	 * Its 16 bytes match the AES block size, which CBC requires of an IV; encryption and
	 * decryption only agree because every AES call uses this same array.
	 */
	public static final byte[] ZERO_IV = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static String decryptAes(String password,String content) throws GeneralSecurityException {
    	try {
            SecretKeySpec keySpec = deriveAesKey(password);
            // Base64.DEFAULT decoding accepts the line-wrapped text that encryptAes produces.
            byte[] ciphertext = Base64.decode(content,Base64.DEFAULT);
            Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,keySpec, new IvParameterSpec(ZERO_IV));
            // A wrong password or damaged ciphertext normally fails the padding check here and
            // surfaces as a GeneralSecurityException.
            byte[] plaintext=  cipher.doFinal(ciphertext);
            return new String(plaintext,"UTF-8");
        }catch(UnsupportedEncodingException e)
        {

        	throw new GeneralSecurityException(e);
        }
    }
    
    /**
     * Follows the same steps as decryptAes but returns the raw plaintext bytes, for content that
     * is not meant as UTF-8 text.
     */
    public static byte[] decryptAesBytes(String password,String content) throws GeneralSecurityException {
    	try {
            SecretKeySpec keySpec = deriveAesKey(password);
            byte[] ciphertext = Base64.decode(content,Base64.DEFAULT);
            Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,keySpec, new IvParameterSpec(ZERO_IV));
            return cipher.doFinal(ciphertext);
        }catch(UnsupportedEncodingException e)
        {

        	throw new GeneralSecurityException(e);
        }
    }
    
    public static String encryptRsa(String contentString)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory
                .generatePublic(new X509EncodedKeySpec(Base64.decode(System.getProperty("gardelia.key", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLV9SE/J3XFcjyBpFy/1DcAIbovqmXTVdVw4gnf3FOiteG6VP/brRn0zhbSx6sJvHk+ZTlGE4wqJC0ZoZ79Gp2+ROJ/80VCTAsszd94rxno9xN7o3vXjSkwARYbupVHoIiB0qDGNLjCBg0r545UZKdT1p0GBjBmKU29HBgKi/ojwIDAQAB"),Base64.DEFAULT)));
        try {
            // With PKCS#1 v1.5 padding, a single encryption call accepts at most the modulus size
            // in bytes minus 11, so long input must go through doFinalInBlocks.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plaintext = contentString.getBytes("UTF-8");
            // Example: with a 1024-bit modulus, each block takes up to 117 plaintext bytes and
            // yields 128 ciphertext bytes. A 300-byte input splits as 117, 117 and 66, giving 384
            // bytes.
            byte[] ciphertext=doFinalInBlocks(cipher,plaintext,publicKey.getModulus().bitLength());
            return Base64.encodeToString(ciphertext,Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure here is rethrown unchecked, with the input string included in the
            // message.
            throw new RuntimeException("加密字符串[" + contentString + "]时遇到异常", e);
        }
    }
    public static String encryptAes(String password,String content) throws GeneralSecurityException {
        try {
            SecretKeySpec keySpec = deriveAesKey(password);
            byte[] plaintext=content.getBytes("UTF-8");
            Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,keySpec, new IvParameterSpec(ZERO_IV));
            byte[] ciphertext=  cipher.doFinal(plaintext);
            // Base64.DEFAULT inserts line breaks into long output, unlike the NO_WRAP used for the
            // RSA result.
            return Base64.encodeToString(ciphertext,Base64.DEFAULT);
        }catch(UnsupportedEncodingException e)
        {
        	throw new GeneralSecurityException(e);
        }
    }
    /**
     * SHA-256 always yields 32 bytes, so the key is AES-256 whatever the password's length, and a
     * given password always maps to the same key.
     */
    public static SecretKeySpec deriveAesKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest=MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }
    
    /**
     * Runs data through the cipher in consecutive chunks of at most keyBitLength/8 - 11 bytes,
     * calling doFinal once per chunk and concatenating the outputs. Empty data returns an empty
     * array without touching the cipher.
     */
    public static byte[] doFinalInBlocks(Cipher cipher, byte[] data, int keyBitLength) {

        // PKCS#1 padding takes 11 bytes of each block
        int maxBlock = keyBitLength / 8 - 11;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            int offSet = 0;
            int i = 0;
            byte[] cache=null;


            while (data.length > offSet) {
                if (data.length - offSet > maxBlock) {
                    cache = cipher.doFinal(data, offSet, maxBlock);
                } else {
                    cache = cipher.doFinal(data, offSet, data.length - offSet);
                }
                bos.write(cache, 0, cache.length);
                i++;
                // Offsets advance by whole blocks; with maxBlock 117 they run 0, 117, 234, and the
                // final call takes whatever remains.
                offSet = i * maxBlock;
            }

            return bos.toByteArray();
        } catch (Exception e) {

            // Any cipher failure becomes an unchecked exception whose message names the block
            // size.
            throw new RuntimeException("加解密阀值为[" + maxBlock + "]的数据时发生异常", e);
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so the IOException branch only
                // prints.
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
