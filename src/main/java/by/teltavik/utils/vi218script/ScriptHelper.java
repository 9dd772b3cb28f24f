/*
 * Holds one RSA key pair for a session. getFirmwareScriptDataset creates a 2048-bit pair, keeps
 * both keys as hex TLV text in the instance, and returns only the public key's TLV bytes.
 * decodeUpdateScript rebuilds the private key from that saved text and uses it to decrypt data, so
 * it needs getFirmwareScriptDataset to have run first on the same instance; otherwise parsing
 * fails and the wrapped Exception is thrown.
 */
package by.teltavik.utils.vi218script;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class ScriptHelper
{
    private final static String FW_TAG_PUBKEY = "DF31";
    private final static String FW_TAG_PRIVKEY = "DF32";
    /**
     * Each new call to getFirmwareScriptDataset overwrites this, so data encrypted for an earlier
     * public key can no longer be decoded.
     */
    private String m_firmwareScriptDataset = null;

    public ScriptHelper() {
    }

    public byte[] getFirmwareScriptDataset(String sSessionIV) throws Exception
    {
        try {
            KeyPair pairKey = RSACoder.generateKeys(2048);
            TagStore sessionTagStore = new TagStore();
            sessionTagStore.setValue(FW_TAG_PUBKEY, ConvertUtils.byteArrayToHex(pairKey.getPublic().getEncoded()));
            // The private key's encoding is PKCS#8, which is what decodeUpdateScript feeds back
            // into PKCS8EncodedKeySpec.
            sessionTagStore.setValue(FW_TAG_PRIVKEY, ConvertUtils.byteArrayToHex(pairKey.getPrivate().getEncoded()));
            // The layout "DF31DF32" fixes the order: public key first, then private key.
            m_firmwareScriptDataset = sessionTagStore.getTagList(FW_TAG_PUBKEY+FW_TAG_PRIVKEY);

            // The caller gets the DF31 tag, its length and the encoded public key, not the bare
            // key. The key is longer than 127 bytes, so the length uses the long form.
            return ConvertUtils.hexToByteArray(sessionTagStore.getTagList(FW_TAG_PUBKEY));
        }
        catch (Throwable e) {
            // Any Throwable, including Errors, is turned into a checked Exception that carries
            // only the message text.
            throw new Exception("Failed create firmware script dataset. " + e.getMessage());
        }
    }

    public byte[] decodeUpdateScript(byte[] sourceData) throws Exception {
        TagStore sessionTagStore = new TagStore();

        try {
            sessionTagStore.parseTagList(m_firmwareScriptDataset);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(ConvertUtils.hexToByteArray(sessionTagStore.getValue(FW_TAG_PRIVKEY)))); 
            return RSACoder.decode(privateKey, sourceData);
        }
        catch (Throwable e) {
            throw new Exception("Failed parse firmware script dataset. " + e.getMessage());
        }
    }
}
