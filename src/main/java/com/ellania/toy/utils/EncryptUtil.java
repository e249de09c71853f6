/*
 * Provides RSA helpers built on the JCA. Keys are read from PEM-style text, data is signed with
 * SHA512withRSA and Base64-encoded, strings are encrypted with an RSA public key, and strings are
 * hashed to lower-case MD5 hex. The stream loaders strip the marker lines and pass the remaining
 * Base64 body to the string loaders. Those decode it into PKCS#8 private or X.509 public key
 * specs. test runs a full load, sign and verify round trip and logs each step.
 */
package com.ellania.toy.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {
    /**
     * Used both as the KeyFactory algorithm and as the Cipher transformation; a bare "RSA" leaves
     * the mode and padding to the provider.
     */
    private static final String algorithm = "RSA";
    /**
     * The signature algorithm for sign. test verifies with the same name written out, so the two
     * must change together.
     */
    private static final String signAlgorithm = "SHA512withRSA";

    /**
     * 对数据data先进行签名操作，然后base64再编码
     *
     * @param prvKey
     * @param data
     * @return
     * @throws InvalidKeyException
     */
    public static String signAndEncode(PrivateKey prvKey, String data) throws InvalidKeyException, SignatureException, NoSuchAlgorithmException, NoSuchProviderException {

        // Null data yields null before the key is checked.
        if (data == null) {
            return null;
        }
        // 没有私钥时原样返回数据
        if (prvKey == null) {
            return data;
        }

        byte[] sign = null;
        // data.getBytes uses the platform default charset, so a verifier must hash the same bytes.
        // Base64.DEFAULT wraps the output with line breaks.
        sign = sign(prvKey, data.getBytes());
        return Base64.encodeToString(sign, Base64.DEFAULT);
    }

    /**
     * 签名
     *
     * @param prvKey
     * @param data
     * @return
     * @throws SignatureException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     */
    public static byte[] sign(PrivateKey prvKey, byte[] data) throws SignatureException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException {
        Signature sig = Signature.getInstance(signAlgorithm);
        // A fresh SecureRandom is passed on each call, and the whole input goes through one update
        // before sign.
        sig.initSign(prvKey, new SecureRandom());
        sig.update(data);
        return sig.sign();
    }

    /**
     * MD5
     *
     * @param data
     * @return
     */
    public static String md5(String data) {
        String md5 = data;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Characters that CP1252 cannot encode are replaced before hashing. Any failure,
            // including null data, is swallowed and the input itself is returned, which gives null
            // for null data.
            byte[] array = md.digest(data.getBytes("CP1252"));
            md5 = hex(array);
        } catch (Exception e) {
        }
        return md5;
    }

    /**
     * 转16进制
     *
     * @param array
     * @return
     */
    private static String hex(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte anArray : array) {
            // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the low two. So
            // byte 0x0a becomes "10a" and then "0a", and byte -1 becomes "1ff" and then "ff".
            sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString();
    }

    /**
     * load rsa private key
     *
     * @param in
     * @return
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PrivateKey loadPrivateKey(InputStream in)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        String pemEncodedPrivateKey = loadKeyFile(in);
        PrivateKey privKey = loadPrivateKey(pemEncodedPrivateKey);
        return privKey;
    }

    public static PrivateKey loadPrivateKey(String pemEncodedPrivateKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The text must be Base64 of a PKCS#8 key; a PKCS#1 body makes generatePrivate throw
        // InvalidKeySpecException.
        byte[] clear = Base64.decode(pemEncodedPrivateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(clear);
        KeyFactory fact = KeyFactory.getInstance(algorithm);
        PrivateKey privKey = fact.generatePrivate(keySpec);
        return privKey;
    }

    /**
     * load rsa public key
     *
     * @param in
     * @return
     * @throws Exception
     */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        String pemEncodedPublicKey = loadKeyFile(in);
        PublicKey publicKey = loadPublicKey(pemEncodedPublicKey);
        return publicKey;
    }

    public static PublicKey loadPublicKey(String pemEncodedPublicKey)
            throws InvalidKeySpecException, NoSuchAlgorithmException {
        // Expects Base64 of an X.509 SubjectPublicKeyInfo structure.
        byte[] data = Base64.decode(pemEncodedPublicKey, Base64.DEFAULT);
        // "RSA"
        KeyFactory fact = KeyFactory.getInstance(algorithm);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
        PublicKey pubKey = fact.generatePublic(keySpec);
        return pubKey;
    }

    /**
     * 加载key文件，去掉开头和结尾的标记
     *
     * @param in
     * @return
     * @throws IOException
     */
    private static String loadKeyFile(InputStream in) throws IOException {
        BufferedReader br = null;
        StringBuilder sb = null;
        br = new BufferedReader(new InputStreamReader(in));
        sb = new StringBuilder();
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            // Blank lines and lines starting with '-' (the BEGIN and END markers) are dropped. The
            // kept lines are joined with '\r', which Base64.decode skips as whitespace.
            if (!line.isEmpty() && line.charAt(0) != '-') {
                sb.append(line).append('\r');
            }
        }
        return sb.toString();
    }

    /**
     * 公钥加密
     *
     * @param publicKey 公钥
     * @param srcBytes  加密前明文
     * @return
     */
    public static String encrypt(PublicKey publicKey, String srcBytes) {
        String result = null;
        try {
            // "RSA"
            Cipher cipher = Cipher.getInstance(algorithm);
            // 初始化加密
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // srcBytes is converted with the default charset. Input too long for the key makes
            // doFinal throw, and that failure, like every other, ends in a printed stack trace and
            // a null result.
            result = Base64.encodeToString(cipher.doFinal(srcBytes.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检测签名
     *
     * @param privateKey
     * @param publicKey
     * @param content
     */
    public static void test(String privateKey, String publicKey, String content) {
        PrivateKey prikey;
        PublicKey pubkey;
        try {
            LogCat.L.e("test signature: publicKey = " + publicKey);
            // Both keys go through the stream loaders, so the strings may include the PEM marker
            // lines.
            prikey = EncryptUtil.loadPrivateKey(new ByteArrayInputStream(privateKey.getBytes()));
            String data = EncryptUtil.signAndEncode(prikey, content);
            pubkey = EncryptUtil.loadPublicKey(new ByteArrayInputStream(publicKey.getBytes()));
            /* 验证签名是否正常 */
            Signature signetcheck = Signature.getInstance("SHA512withRSA");
            byte[] signed = Base64.decode(data, Base64.DEFAULT);
            signetcheck.initVerify(pubkey);
            // Verification feeds content.getBytes() with the same default charset that
            // signAndEncode signed, so the logged result is true when the two keys form a pair.
            signetcheck.update(content.getBytes());
            LogCat.L.e("test signature : message = " + content);
            LogCat.L.e("test signature : sign = " + data);
            LogCat.L.e("test signature = " + signetcheck.verify(signed));

        } catch (SignatureException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
