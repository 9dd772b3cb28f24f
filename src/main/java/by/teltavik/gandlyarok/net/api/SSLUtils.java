/*
 * Turns a base64 provisioning blob and a password into TLS material, and that material into TLS
 * 1.2 socket factories, with raw RSA block helpers alongside. getFieldCrtMaterial parses the
 * blob's typed, length-prefixed records; getNodeKsData decrypts the private key and wraps it with
 * its certificate in a key store, and getTrustData extracts the trust certificate. SocketConfig
 * keeps those two strings, and getSSLSocketFactory later rebuilds key and trust stores from them,
 * refusing expired certificates. The alias mca_client ties the store written by getNodeKsData to
 * the lookups that read it. A second getSSLSocketFactory loads a PKCS12 store and a certificate
 * from app assets instead.
 */
package by.teltavik.gandlyarok.net.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import by.teltavik.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLUtils {
    /**
     * Record type codes matched against the fifth header byte in getFieldCrtMaterial: 3 is the
     * trust certificate, 1 the client certificate and 2 the encrypted private key.
     */
    private static byte TRUST_CRT_TYPE = 3;
    private static byte NODE_CRT_TYPE = 1;
    private static byte NODE_KEY_TYPE = 2;
    /**
     * Sizes in bytes: SESSION_KEY_SIZE * 8 gives the 1024-bit modulus of genSessionKeys, and
     * MIN_BLOCK_SIZE is the unit getBlockSize rounds RSA chunk lengths to.
     */
    private static int SESSION_KEY_SIZE = 128;
    private static int MIN_BLOCK_SIZE = 128;

    /**
     * Reads the first four bytes as a big-endian int, e.g. {0,0,1,2} gives 258; null or shorter
     * input gives 0, and any later bytes, such as a record's type byte, are ignored.
     */
    public static int getLengthFromBytes(byte[] data) {
        if (data != null && data.length >= 4) {
            return ((data[0] & 0x000000FF) << 24) | ((data[1] & 0x000000FF) << 16) | ((data[2] & 0x000000FF) << 8) | (data[3] & 0x000000FF);
        }
        return 0;
    }

    /**
     * Derives the DESede key getNodeKsData uses to decrypt the private key, so the password must
     * match the one the key was encrypted with. Example: for password abc, index i reads pass i /
     * 3, with passes 0 and 2 forward and pass 1 backward, giving abccbaabccba and so on up to 24
     * bytes.
     */
    public static byte[] getPassKey(String pass) throws Exception {
        byte[] keyBuf = new byte[24];
        byte[] keyBuf2 = null;
        keyBuf2 = pass.getBytes("UTF8");
        // Fills 24 bytes by walking the password forwards, then backwards, alternately
        for (int i = 0; i < keyBuf.length; i++) {
            keyBuf[i] = keyBuf2[(i / keyBuf2.length) % 2 == 0 ? (i % keyBuf2.length) : (keyBuf2.length - ((i % keyBuf2.length) + 1))];
        }
        return keyBuf;
    }

    /**
     * Generates an RSA key pair of SESSION_KEY_SIZE * 8 = 1024 bits, seeded from a SHA1PRNG
     * SecureRandom.
     */
    public static KeyPair genSessionKeys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize((SESSION_KEY_SIZE * 8), SecureRandom.getInstance("SHA1PRNG"));
        return kpg.genKeyPair();
    }

    /**
     * Chooses the chunk length for encryptRsa and decryptRsa. A cipher block size of 127 or more
     * is rounded to the nearest multiple of 128, e.g. 255 gives (255 + 64) / 128 * 128 = 256;
     * smaller values fall back to the encoded key length rounded down, e.g. 294 gives 256; the
     * result is never below 128.
     */
    private static int getBlockSize(Cipher c, Key key) {
        int dstBlockSize = c.getBlockSize();
        if (dstBlockSize >= (MIN_BLOCK_SIZE - 1)) {
            dstBlockSize = ((dstBlockSize + (MIN_BLOCK_SIZE / 2)) / MIN_BLOCK_SIZE) * MIN_BLOCK_SIZE;
        } else {
            int koeff = key.getEncoded().length / MIN_BLOCK_SIZE;
            dstBlockSize = koeff * MIN_BLOCK_SIZE;
        }
        if (dstBlockSize < MIN_BLOCK_SIZE) {
            dstBlockSize = MIN_BLOCK_SIZE;
        }
        return dstBlockSize;
    }

    /**
     * Zero-pads src to the next multiple of dstBlockSize, e.g. 300 bytes with a 256-byte block
     * become 512; an exact multiple keeps its length and an empty array stays empty.
     */
    private static byte[] getPadData(byte[] src, int dstBlockSize) {
        byte[] res = new byte[((src.length + (dstBlockSize - 1)) / dstBlockSize) * dstBlockSize];
        System.arraycopy(src, 0, res, 0, src.length);
        for (int i = src.length; i < res.length; i++) {
            res[i] = 0;
        }
        return res;
    }

    /**
     * Drops all trailing zero bytes, e.g. {5,0,7,0,0} becomes {5,0,7}; zeros inside the data stay,
     * and an all-zero array becomes empty.
     */
    private static byte[] getTrimData(byte[] src) {
        int realSize = src.length;
        for (int i = src.length; i > 0 && 0 == src[i - 1]; i--) {
            realSize--;
        }
        byte[] dst = new byte[realSize];
        System.arraycopy(src, 0, dst, 0, dst.length);
        return dst;
    }

    /**
     * Encrypts with raw RSA in fixed chunks: pads the input with zeros to whole blocks, then runs
     * doFinal on each block into the same offset of the output, so output length equals padded
     * input length. With no RSA padding, decryptRsa strips the zero fill afterwards.
     */
    public static byte[] encryptRsa(byte[] src, PublicKey publicKey) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, publicKey);
        int blockSize = getBlockSize(c, publicKey);
        byte[] data = getPadData(src, blockSize);
        byte[] dst = new byte[data.length];
        for (int offset = 0; offset < dst.length; offset += blockSize) {
            c.doFinal(data, offset, blockSize, dst, offset);
        }
        return dst;
    }

    /**
     * Reverses encryptRsa block by block using the same getBlockSize rule, so src is expected to
     * be a whole number of blocks as encryptRsa produces, then trims trailing zeros to remove the
     * padding.
     */
    public static byte[] decryptRsa(byte[] src, PrivateKey privateKey) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] dst = new byte[src.length];
        int blockSize = getBlockSize(c, privateKey);
        for (int offset = 0; offset < src.length; offset += blockSize) {
            c.doFinal(src, offset, blockSize, dst, offset);
        }
        return getTrimData(dst);
    }

    /**
     * Scans records laid out as a 4-byte big-endian length, a 1-byte type, then that many payload
     * bytes, and returns the payload of the first record whose type matches. Returns null when no
     * match is found before fewer than five bytes remain, or when reading throws.
     */
    public static byte[] getFieldCrtMaterial(byte[] crtBlock, byte fieldType) {
        byte[] lenBuf = new byte[5];
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(crtBlock);
            // read returns fewer than 5 once the data runs out, which ends the scan.
            while (inputStream.read(lenBuf) == lenBuf.length) {
                int length = getLengthFromBytes(lenBuf);

                if (lenBuf[4] == fieldType) {
                    byte[] dstData = new byte[length];
                    inputStream.read(dstData);
                    return dstData;
                } else {
                    // Skips the payload of a non-matching record so the next read lands on the
                    // following header.
                    inputStream.skip(length);
                }
            }
        } catch (Exception e) {
            L.e(e);
        }

        return null;
    }

    /**
     * Turns a base64 provisioning blob into a base64 key store holding the client certificate and
     * its private key under alias mca_client, which getSSLSocketFactory later looks up. Returns
     * null if either record is missing or any step fails; the failure is only logged.
     */
    public static String getNodeKsData(byte[] keyStore, String password) {
        try {
            byte[] keyStoreData = Base64.decode(keyStore, Base64.DEFAULT);

            // Extracting certificate.
            byte[] nodeEncCrtData = SSLUtils.getFieldCrtMaterial(keyStoreData, NODE_CRT_TYPE);

            // Extracting private key.
            byte[] nodeEncKeyData = SSLUtils.getFieldCrtMaterial(keyStoreData, NODE_KEY_TYPE);


            if (nodeEncCrtData != null && nodeEncKeyData != null) {
                // Decrypting private key.
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = null;

                IvParameterSpec iv = null;
                SecretKeySpec myKeyParam = null;


                // The IV is eight zero bytes, matching DESede's 8-byte block; decryption only
                // succeeds if the key was encrypted with the same IV and password-derived key.
                byte[] textKey = new byte[8];
                Arrays.fill(textKey, (byte) 0x00);
                iv = new IvParameterSpec(textKey);
                myKeyParam = new SecretKeySpec(getPassKey(password), "DESede");

                Cipher dCipher2 = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                dCipher2.init(Cipher.DECRYPT_MODE, myKeyParam, iv);
                // The decrypted bytes must be a PKCS#8 encoding of an RSA private key for
                // KeyFactory to accept them.
                pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(dCipher2.doFinal(nodeEncKeyData));

                PrivateKey pk5 = KeyFactory.getInstance("RSA").generatePrivate(pkcs8EncodedKeySpec);


                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // load(null, null) creates an empty store; it must come before setKeyEntry, which
                // throws on a store that was never loaded.
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);
                String nodeAlias = "mca_client";
                Certificate pubKey[] = new Certificate[1];
                pubKey[0] = cf.generateCertificate(new ByteArrayInputStream(nodeEncCrtData));
                // The key entry is protected by the same password as the whole store, which
                // getSSLSocketFactory passes to both load and KeyManagerFactory.init.
                ks.setKeyEntry(nodeAlias, pk5, password.toCharArray(), pubKey);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ks.store(byteArrayOutputStream, password.toCharArray());
                return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            L.e(e);
        }


        return null;
    }

    /**
     * Returns the trust certificate record, base64-encoded, or null if the blob has none;
     * getSSLSocketFactory later parses these bytes as an X.509 certificate.
     */
    public static String getTrustData(byte[] trustStore) {
        byte[] keyStoreData = Base64.decode(trustStore, Base64.DEFAULT);
        // Extracting trusted.
        byte[] trustEncCrtData = SSLUtils.getFieldCrtMaterial(keyStoreData, TRUST_CRT_TYPE);
        if (trustEncCrtData != null) {
            return Base64.encodeToString(trustEncCrtData, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Formats the date with the given pattern in the default locale and time zone.
     */
    public static String getDateTimeString(Date dateNow, String dateTimePattern) {
        return new SimpleDateFormat(dateTimePattern).format(dateNow);
    }

    /**
     * Builds a TLS 1.2 socket factory from the key-store form of the config; node, trust and
     * password must be non-null, otherwise getBytes or toCharArray throws NullPointerException.
     * Both certificates are checked for expiry before the context is set up.
     */
    public static SSLSocketFactory getSSLSocketFactory(SocketConfig socketConfig) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException, UnrecoverableKeyException, ExpiredDateException {
        KeyStore clientStore = null;
        KeyStore trustStore = null;

        L.d("ssl certificate from key store");
        clientStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

        // node holds a serialized key store and trust holds raw certificate bytes, both base64, as
        // getNodeKsData and getTrustData produce them.
        byte[] byteNode = Base64.decode(socketConfig.getNode().getBytes(), Base64.DEFAULT);
        byte[] byteTrust = Base64.decode(socketConfig.getTrust().getBytes(), Base64.DEFAULT);

        clientStore.load(new ByteArrayInputStream(byteNode), socketConfig.getPassword().toCharArray());
        String KeyStoreType = clientStore.getCertificate("mca_client").getType();
        if (KeyStoreType.equals("X.509")) {
            Calendar expir = Calendar.getInstance(); // creates calendar
            Calendar today = Calendar.getInstance(); // creates calendar
            expir.setTime(((X509Certificate) clientStore.getCertificate("mca_client")).getNotAfter());
            // toDays truncates, so 36 hours left counts as 1 day and passes, while 20 hours left
            // counts as 0 and throws ExpiredDateException.
            long resultDate = TimeUnit.MILLISECONDS.toDays(expir.getTimeInMillis() - today.getTimeInMillis());
            if (resultDate <= 0) {
                throw new ExpiredDateException("Certificate trust date expired.");
            }
        }


        // The trust store starts empty and gets a single certificate, so only servers chaining to
        // it pass the trust manager.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("mca_trust", CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(byteTrust)));

        // The same day check is applied to the trust certificate.
        KeyStoreType = trustStore.getCertificate("mca_trust").getType();
        if (KeyStoreType.equals("X.509")) {
            Calendar expir = Calendar.getInstance(); // creates calendar
            Calendar today = Calendar.getInstance(); // creates calendar
            expir.setTime(((X509Certificate) trustStore.getCertificate("mca_trust")).getNotAfter());
            long resultDate = TimeUnit.MILLISECONDS.toDays(expir.getTimeInMillis() - today.getTimeInMillis());
            if (resultDate <= 0) {
                throw new ExpiredDateException("Certificate trust date expired.");
            }
        }

        // kmf needs the key entry password, which getNodeKsData set equal to the store password.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(clientStore, socketConfig.getPassword().toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext sslctx = SSLContext.getInstance("TLSv1.2");
        sslctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null); // could pass a SecureRandom as third arg instead of null
        return sslctx.getSocketFactory();

    }
    
    
    
    /**
     * Returns whole days until the client certificate expires, counted by the same truncation as
     * getSSLSocketFactory; once expired it is negative, e.g. 36 hours past gives -1. Throws
     * KeyStoreException when the mca_client certificate is not X.509.
     */
    public static long getCountOfDayBeforeExpirationSSL(SocketConfig socketConfig)
    		throws KeyStoreException,CertificateException,NoSuchAlgorithmException,IOException 
    {
    	KeyStore clientStore = KeyStore.getInstance(KeyStore.getDefaultType());

        byte[] byteNode = Base64.decode(socketConfig.getNode().getBytes(), Base64.DEFAULT);

        clientStore.load(new ByteArrayInputStream(byteNode), socketConfig.getPassword().toCharArray());
        String KeyStoreType = clientStore.getCertificate("mca_client").getType();
        if (KeyStoreType.equals("X.509")) {
            Calendar expir = Calendar.getInstance(); // creates calendar
            Calendar today = Calendar.getInstance(); // creates calendar
            expir.setTime(((X509Certificate) clientStore.getCertificate("mca_client")).getNotAfter());
            long resultDate = TimeUnit.MILLISECONDS.toDays(expir.getTimeInMillis() - today.getTimeInMillis());
            return resultDate;
        }
        else throw new KeyStoreException();
    	
    }

    /**
     * Builds the same kind of TLS 1.2 factory from app asset files: a PKCS12 client store at
     * crtPath and a certificate at trustCrtPath. Unlike the key-store variant it makes no expiry
     * check.
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context, SocketConfig socketConfig) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException, UnrecoverableKeyException, ExpiredDateException {
        KeyStore clientStore = null;
        KeyStore trustStore = null;


        L.d("ssl certificate from path");
        clientStore = KeyStore.getInstance ( "PKCS12" );
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());


        InputStream input_localCert = context.getAssets().open(socketConfig.getCrtPath());
        InputStream input_trustCert = null;
        // The finally block closes the client stream even if opening the trust asset fails, and
        // closes the trust stream only if it was opened.
        try {
            input_trustCert = context.getAssets().open(socketConfig.getTrustCrtPath());
            clientStore.load(input_localCert, socketConfig.getPassword().toCharArray());

            trustStore.load(null, null);
            trustStore.setCertificateEntry("mca_trust", CertificateFactory.getInstance("X509").generateCertificate(input_trustCert));
        } finally {
            input_localCert.close();
            if (input_trustCert != null) {
                input_trustCert.close();
            }
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(clientStore, socketConfig.getPassword().toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext sslctx = SSLContext.getInstance("TLSv1.2");
        sslctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null); // could pass a SecureRandom as third arg instead of null
        return sslctx.getSocketFactory();
    }


    
    /**
     * Returns true when date falls on or before today plus daysBefore, e.g. with daysBefore 10 a
     * date 5 days ahead sorts before the target and yields true. The comparison is on strings, so
     * date must also be in yyyy-MM-dd form for string order to match calendar order.
     */
    public static boolean checkDateComing(String date, int daysBefore)
    {
    	Calendar dateTen = Calendar.getInstance();
    	dateTen.setTime(new Date());
    	dateTen.add(Calendar.DATE, daysBefore);
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	return dateFormat.format(dateTen.getTime()).compareToIgnoreCase(date)>=0;
    }

    /**
     * Opens an asset as a stream the caller must close; logs and returns null on IOException.
     */
    @Deprecated
    public static InputStream getSDPath(Context context, String path) {
        InputStream input = null;
        try {
            AssetManager assetManager = context.getAssets();
            input = assetManager.open(path);
            return input;
        } catch (IOException e) {
            L.e(e);
            return null;
        }
    }
}
