/*
 * Strings are encrypted and decrypted with a symmetric cipher. The key, the IV, the key algorithm
 * and the transformation all come from AesKeyDecryptor when the class loads or on each call.
 * Ciphertext travels as Base64 text. Both methods print any exception and return null.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.keys.AesKeyDecryptor;

public class AesStringCipher {

    public static final String decryptKey = AesKeyDecryptor.decrypt(new byte[] { });
    public static final String decryptIv = AesKeyDecryptor.decrypt(new byte[] { });

    public static final String encryptKey = AesKeyDecryptor.decrypt(new byte[] { });
    public static final String encryptIv = AesKeyDecryptor.decrypt(new byte[] { });

    public static String decrypt(String encrypted) {
        try
        {
            // The IV and key are the UTF-8 bytes of the static strings. If decryption left one of
            // them null, getBytes throws here, which is caught, so the method returns null.
            IvParameterSpec iv = new IvParameterSpec(decryptIv.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(decryptKey.getBytes(StandardCharsets.UTF_8), AesKeyDecryptor.decrypt(new byte[] { }));
            Cipher cipher = Cipher.getInstance(AesKeyDecryptor.decrypt(new byte[] { }));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            // The platform default charset decodes the result, while the key and IV use UTF-8.
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String encrypt(String plainText) {
        try
        {
            IvParameterSpec iv = new IvParameterSpec(encryptIv.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(encryptKey.getBytes(StandardCharsets.UTF_8), AesKeyDecryptor.decrypt(new byte[] { }));

            Cipher cipher = Cipher.getInstance(AesKeyDecryptor.decrypt(new byte[] { }));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // The plaintext is encoded with the default charset. A null plainText throws inside
            // the try, so the method returns null.
            byte[] encrypted = cipher.doFinal(plainText.getBytes());

            // Base64.DEFAULT inserts line breaks, including a trailing newline, so the output is
            // not a single bare line.
            String s = Base64.encodeToString(encrypted, Base64.DEFAULT);

            return s;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

}
