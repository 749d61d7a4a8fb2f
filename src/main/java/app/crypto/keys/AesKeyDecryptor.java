/*
 * Byte arrays are decrypted into strings with a key built from the keyChars table. decrypt turns
 * that table into key bytes, decrypts with AES/CBC/PKCS5Padding and decodes the result, returning
 * null on any failure.
 */
package app.crypto.keys;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesKeyDecryptor {

    private static final int keyChars[] = new int[]{ };

    public static String decrypt(byte[] ivKey) {
        try {
            byte[] decryptedBytes = decryptAes(toKeyBytes(keyChars), ivKey);
            return new String(decryptedBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static byte[] decryptAes(byte[] key, byte[] cipher) throws Exception {
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The IV is a fresh block-sized array that the code never fills, so every call uses the
        // same IV.
        byte[] iv = new byte[aesCipher.getBlockSize()];
        aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));

        return aesCipher.doFinal(cipher);
    }

    private static byte[] toKeyBytes(int[] intBytes) {
        // Only whole 16-character blocks are used for the key.
        int limit = (intBytes.length / 16) * 16;

        StringBuilder b = new StringBuilder();

        for (int i = 0; i < limit; i++) {
            b.append((char)intBytes[i]);
        }

        // The default charset turns chars above 127 into more than one byte under UTF-8, which
        // changes the key length.
        return b.toString().getBytes();
    }
}
