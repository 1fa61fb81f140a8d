/*
 * Encrypts and decrypts strings with AES under a 128-bit key cut from the start of a key string,
 * pairing the cipher with Base64 on one side or the other. decrypt expects ciphertext whose
 * plaintext is itself Base64 text. encrypt and decryptFirstBase64 work on Base64-wrapped
 * ciphertext, so the bytes of encrypt's output feed straight back into decryptFirstBase64. All
 * three methods share one Cipher and re-init it before each use, so calls on one instance must not
 * overlap.
 */
package com.eltefen.codebhak.urlStream;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypt {
    private final Cipher cipher;
    private final SecretKeySpec key;
    private AlgorithmParameterSpec spec;

    public AesCrypt(String key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // use the first 16 bytes of the key string as the 128-bit AES key
        byte[] pwbytes = new byte[16];
        byte[] baseBytes = key.getBytes();
        // A key string whose default-charset encoding is shorter than 16 bytes makes arraycopy
        // throw; bytes past the 16th are ignored.
        System.arraycopy(baseBytes, 0, pwbytes, 0, 16);

        cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        this.key = new SecretKeySpec(pwbytes, "AES");

        spec = getIV();
    }


    public String decrypt(byte[] encrypted) throws UnsupportedEncodingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decrypted = cipher.doFinal(encrypted);
        byte[] orginalData = Base64.decode(new String(decrypted, "UTF-8"), Base64.DEFAULT);
        return new String(orginalData, "UTF-8");
    }

    public String decryptFirstBase64(byte[] encrypted) throws UnsupportedEncodingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] orginalData = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] decrypted = cipher.doFinal(orginalData);
        return new String(decrypted, "UTF-8");
    }

    public String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS7 padding always adds 1 to 16 bytes, so 5 input bytes encrypt to 16 bytes and 16
        // input bytes encrypt to 32.
        byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
        return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
    }

    public AlgorithmParameterSpec getIV() {
        byte[] iv = new byte[16];
        return new IvParameterSpec(iv);
    }
}
