package stubs.mca;

import by.teltavik.gandlyarok.net.api.SSLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the processing server's key material (replaces the real server's HSM/PKI): the
 * stand-in's one RSA key pair, whose certificate is the app's res/raw/mca_init and which also acts
 * as the CA of the client and server certificates; a small DER writer for X.509 v3 certificates;
 * the KeyStoreData block as SSLUtils reads it; the 3DES key for card data.
 */
final class McaCrypto {

    /** PKCS#8 of the stand-in's key pair; res/raw/mca_init is {@link #caCert()} in PEM. */
    private static final String CA_KEY =
            "MIIRtJXGVYABRypuukpI8s0WZZMUUNKWEUaejpLiLeFIHxRXXZYyhVgVf0+F259cyiu2QkbZwk0R"
            + "QgfexXkVh752QBdI9+8fcQ/S56raMYh7xHV6Ocz98PoZDnXlMGRUAZvJefUnWyNnfaBNSh/aKyaW"
            + "XDdC8MDcL9lOtfNJ8pge+NGGfQ1OWrKONgDEDngVNS4/x76QnvT8DtWKPlxd0hSnKOOTT3083vRv"
            + "WLpCEpgu3lImhtAuxJJlNruywCoIP2wuvSWdVF7V44a4Vj/nqBKs4gn+jHMCvXxPwxPulU47CBH0"
            + "dCPryfLVilUzVk7Bg7bPz55SQGDEvaYMx88E67j2gJbViTabQCruKRdLeZN1FuS+a4PfYw1Sziao"
            + "gvRcrTEEwnb4UfXREBZEkkAJFbJG8dpxMmYYHLoeEB4wiTJo0pRxDsUZCAd1wFNFGwtVSCL3PnQH"
            + "bAZaz8NqsRIKCTzgSXlFDjYzcN/kq0PHrsbWkR0VJ/YPP6fkuB43sPKHbth4LqBIZl/A+b0PeD8d"
            + "FnoBi7VYdxdWf8z3cd69AwX3TYq2RiV+AywUAef1MKPivATVa1fKKmb1hHb6UpDhLoq17Y8S1MMP"
            + "9AYbLfdYYjA1T+LzQvQOOP+yjUYvnHV/HS/NV3EkPDkXKVi2/qZ8yOR95SFJtA1jard/FH/IDZcL"
            + "i2ZepkXlaHuei8fbHmYr3Jk+8jtoYb1Er6avMOJxCNkZj6ZVkb26uiCMGAFEPHRJcQUzIKM5hcGm"
            + "YOyJTll4ZWCFqhGzVXut0NEyR2wiZ6GsMtz6n/UXnfyMwuHfxfAvEieoijp7tZesWCDmFuYp5brr"
            + "ZRib/fnaiWobM37DJ2jcWtGQRzRzmahshWrj/EOY+XvynPvW+tAPx8ecM36YUYtW72Yh/u0RYvMz"
            + "L/YdOKmm8LTYsKS+4j7BxKVoscp5PSg65ZtJFq3XYPNrLW2E59n6SRMTSoxM0gsoGOAaBHExKkdQ"
            + "ctN3g4faOX0TnXYOXBYXEbaC8+UB4n8VK3RgYqC3tpaduOjsyekHWpeRNoo1HNHJKHdGFpk+yu1K"
            + "4ABTyCUCCOYAyItO4jbzmvKLfxfgL2ytjkDQrTInm/7BTDT9FOLiVL9ny52XMOta+OrsS5iVmBFB"
            + "ngrQa62UjzFAwndaUfaRgcB8PFDHnlRvsd5/1sz916fCmIe/i5qJzdzRHqW0Fi86Syat1eOPsbZa"
            + "8BFoGWNMuI32Zn9RiRGiuZKmZrSRcjzHfhR7mDJpDEivJK06RCCCiebG1ODNxHHnAFPeBFvJBObO"
            + "e/o7plKkgx4quM4NU2glQ/qo6c9s1X/2/2Ug3+wRVdr3ipEbjQ8Ivbq5OcrjD/rJUaaf1vS9mU6G"
            + "PyUXKmIOwhdLnbmhL1foQURfsw/YUwaH4ajQF26tS3e5DD+jjcY8otoYPePCtncBBOX9ANkbcll9"
            + "7uhQUnLDSHyv0umh7jauqemJDOYxIWpvQXhnPonGkuHieZoCzTGkG8+ZLr2of67b9095wNhX04AQ"
            + "eynKCt4tL4JrSLVypipXE04+JTDVIMr21IbF76jQEEif9aF9XfgStLp2Mf7qGFFcFV9SB8aRNh0M"
            + "o4o/VHcaZvKkj3CM+cVoepmlVRV=";

    /** Subject and issuer of the stand-in's own certificate, and its fixed validity. */
    static final String CA_NAME = "MCA stand-in CA";
    private static final long CA_FROM = 1735689600000L; // 2025-01-01T00:00:00Z
    private static final long CA_TO = 2682374400000L;   // 2055-01-01T00:00:00Z

    /** Field types of the KeyStoreData block (SSLUtils NODE_CRT_TYPE, NODE_KEY_TYPE, TRUST_CRT_TYPE). */
    private static final byte NODE_CRT = 1, NODE_KEY = 2, TRUST_CRT = 3;

    private static PrivateKey caKey;
    private static X509Certificate caCert;

    private McaCrypto() {
    }

    static synchronized PrivateKey caKey() throws Exception {
        if (caKey == null) {
            caKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(CA_KEY)));
        }
        return caKey;
    }

    /** The self-signed certificate of the stand-in's key; the same bytes each time (fixed dates, PKCS#1 v1.5). */
    static synchronized X509Certificate caCert() throws Exception {
        if (caCert == null) {
            PrivateKey key = caKey();
            java.security.interfaces.RSAPrivateCrtKey crt = (java.security.interfaces.RSAPrivateCrtKey) key;
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
            caCert = certificate(CA_NAME, pub, CA_NAME, key, new Date(CA_FROM), new Date(CA_TO),
                    BigInteger.ONE, true);
        }
        return caCert;
    }

    static String pem(X509Certificate cert) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }

    /** A certificate for subject's key, signed by the stand-in's key, valid from an hour ago for the given days. */
    static X509Certificate issue(String subject, PublicKey key, long serial, int days) throws Exception {
        long now = System.currentTimeMillis();
        Date to = new Date(Math.min(now + days * 86400000L, CA_TO));
        return certificate(subject, key, CA_NAME, caKey(), new Date(now - 3600000L), to,
                BigInteger.valueOf(serial), false);
    }

    /**
     * The KeyStoreData text: Base64 of fields (4-byte big-endian length, 1-byte type, data): 1 the
     * client certificate (DER), 2 its PKCS#8 key under DESede/CBC/PKCS5Padding with a zero IV and
     * SSLUtils.getPassKey(password), 3 the certificate the client trusts (DER).
     */
    static byte[] keyStoreData(X509Certificate node, PrivateKey nodeKey, X509Certificate trust, String password)
            throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SSLUtils.getPassKey(password), "DESede"),
                new IvParameterSpec(new byte[8]));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, NODE_CRT, node.getEncoded());
        field(out, NODE_KEY, c.doFinal(nodeKey.getEncoded()));
        field(out, TRUST_CRT, trust.getEncoded());
        return Base64.getEncoder().encode(out.toByteArray());
    }

    private static void field(ByteArrayOutputStream out, byte type, byte[] data) {
        int n = data.length;
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /**
     * RegisterRq arrives under the mca_init public key: RSA without padding in blocks of the
     * modulus size, zero-padded at the end (SSLUtils.encryptRsa). Decrypted block by block here,
     * since SSLUtils.decryptRsa takes its block size from the provider.
     */
    static byte[] decryptInit(byte[] data) throws Exception {
        PrivateKey key = caKey();
        int k = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
        Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] out = new byte[data.length / k * k];
        for (int off = 0; off + k <= data.length; off += k) {
            byte[] p = c.doFinal(data, off, k);
            System.arraycopy(p, 0, out, off + k - p.length, p.length);
        }
        int n = out.length;
        while (n > 0 && out[n - 1] == 0) n--;
        return java.util.Arrays.copyOf(out, n);
    }

    /** The app's session key from RegisterRq's PublicKeyData (Base64 text of an X.509 key). */
    static PublicKey sessionKey(byte[] publicKeyData) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getMimeDecoder().decode(new String(publicKeyData, StandardCharsets.US_ASCII).trim())));
    }

    static byte[] encryptSession(byte[] data, PublicKey key) throws Exception {
        return SSLUtils.encryptRsa(data, key);
    }

    // ---- X.509 v3 in DER ----

    static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
                                       Date from, Date to, BigInteger serial, boolean ca) throws Exception {
        byte[] alg = seq(oid("1.2.840.113549.1.1.11"), new byte[]{0x05, 0x00});
        ByteArrayOutputStream tbs = new ByteArrayOutputStream();
        tbs.write(tlv(0xA0, tlv(0x02, BigInteger.valueOf(2).toByteArray())));
        tbs.write(tlv(0x02, serial.toByteArray()));
        tbs.write(alg);
        tbs.write(name(issuer));
        tbs.write(seq(time(from), time(to)));
        tbs.write(name(subject));
        tbs.write(key.getEncoded());
        // Only the CA certificate gets an extension: a critical basicConstraints with cA true and
        // no path length. Issued certificates carry no extensions at all, though the version field
        // still says v3.
        if (ca) {
            byte[] basicConstraints = seq(oid("2.5.29.19"), new byte[]{0x01, 0x01, (byte) 0xFF},
                    tlv(0x04, seq(new byte[]{0x01, 0x01, (byte) 0xFF})));
            tbs.write(tlv(0xA3, seq(basicConstraints)));
        }
        byte[] tbsDer = tlv(0x30, tbs.toByteArray());
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(issuerKey);
        s.update(tbsDer);
        byte[] sig = s.sign();
        byte[] bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        byte[] der = seq(tbsDer, alg, tlv(0x03, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * Names hold a single common-name attribute encoded as UTF8String, with no other
     * distinguished-name parts.
     */
    private static byte[] name(String cn) throws Exception {
        return seq(tlv(0x31, seq(oid("2.5.4.3"), tlv(0x0C, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] time(Date d) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(d);
        // Years before 2050 go out as UTCTime with a two-digit year, and later ones as
        // GeneralizedTime. So CA_FROM in 2025 is written as 250101000000Z, while CA_TO in 2055
        // becomes 20550101000000Z.
        boolean utc = c.get(Calendar.YEAR) < 2050;
        SimpleDateFormat f = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(utc ? 0x17 : 0x18, f.format(d).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] oid(String dotted) {
        String[] p = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(p[0]) * 40 + Integer.parseInt(p[1]));
        for (int i = 2; i < p.length; i++) {
            long v = Long.parseLong(p[i]);
            int n = 0;
            for (long t = v; t > 0x7F; t >>= 7) n++;
            for (int j = n; j >= 0; j--) {
                out.write((int) ((v >> (7 * j)) & 0x7F) | (j > 0 ? 0x80 : 0));
            }
        }
        return tlv(0x06, out.toByteArray());
    }

    private static byte[] seq(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return tlv(0x30, out.toByteArray());
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = value.length;
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x100) {
            out.write(0x81);
            out.write(n);
        } else if (n < 0x10000) {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n);
        } else {
            out.write(0x83);
            out.write(n >> 16);
            out.write(n >> 8);
            out.write(n);
        }
        out.write(value, 0, n);
        return out.toByteArray();
    }
}
