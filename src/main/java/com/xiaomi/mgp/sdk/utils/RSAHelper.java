/*
 * Encrypts a string for the server with its public key, one PKCS#1 block per chunk.
 */
package com.xiaomi.mgp.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with a Base64 X.509 public key. Data longer than one block is cut into
 * chunks of (key bytes - 11); the cipher blocks are joined and the whole is Base64 encoded.
 */
public class RSAHelper {

    public static String encryptByPublicKey(String data, String base64PublicKey) throws Exception {
        byte[] keyBytes = Base64.decode2Bytes(base64PublicKey);
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding takes 11 bytes of each block. For a 2048-bit key that leaves 256 -
        // 11 = 245 bytes, so 300 bytes of UTF-8 go out as chunks of 245 and 55, giving 512 bytes
        // before Base64.
        int chunk = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        byte[] plain = data.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += chunk) {
            out.write(cipher.doFinal(plain, offset, Math.min(chunk, plain.length - offset)));
        }
        return Base64.encode(out.toByteArray());
    }
}
