/*
 * Wraps one AES key and a javax.crypto Cipher. The no-argument constructor generates a random key
 * and readies the cipher for encryption. The String constructor rebuilds a key from Base64 text.
 * decrypt reinitialises the same cipher for decryption on every call, so one instance can serve
 * repeated decryptions.
 */
package jp.fenretro.sdk.auth;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号化、復号
 * 
 */
class AesCipher {

    /** 暗号器 */
    private Cipher cipher;

    /** 鍵 */
    private SecretKey key;

    /**
     * コンストラクタ
     * <p>
     * 鍵を生成する
     * </p>
     * 
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException
     * @exception NoSuchPaddingException
     */
    AesCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        key = generator.generateKey();

        cipher = Cipher.getInstance("AES");
        // Only this constructor inits for encryption, and the first decrypt call re-inits the same
        // cipher in DECRYPT_MODE.
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

    /**
     * コンストラクタ
     * <p>
     * 渡された鍵で初期化
     * </p>
     * 
     * @param keyStr
     * @exception NoSuchAlgorithmException
     * @exception NoSuchPaddingException
     */
    AesCipher(String keyStr) throws NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] raw = Base64.decode(keyStr, Base64.DEFAULT);
        // The decoded length must be an AES key size (16, 24 or 32 bytes); a wrong length surfaces
        // later as InvalidKeyException from cipher.init in decrypt.
        key = new SecretKeySpec(raw, 0, raw.length, "AES");

        cipher = Cipher.getInstance("AES");
    }

    /**
     * 復号
     * 
     * @param enc
     * @return 復号された文字列
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidKeyException
     */
    final String decrypt(String enc) throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Plaintext bytes become a String in the platform default charset, not CHARSET.
        return new String(cipher.doFinal(Base64.decode(enc.getBytes(), Base64.DEFAULT)));
    }
}
