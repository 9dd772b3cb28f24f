/*
 * Turns MCA objects into marked XML bytes for the socket service and back, and sends requests
 * whose results reach an ISocketListener through a SocketReceiver. Active requests are sent plain;
 * register requests get a fresh session key pair, carry its public key, and are RSA-encrypted with
 * the key from a bundled certificate. Replies marked as encrypted are decrypted with that
 * session's private key, so a register request must be serialized before such a reply can be read.
 */
package by.teltavik.gandlyarok.net.api;

import android.content.Context;
import android.util.Base64;

import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class SocketManager {
	public static final SimpleDateFormat DF = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	private static final Format format = new Format(
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
	/**
	 * Gives byte[] fields the ByteArrayTransformer; returning null for any other type leaves it to
	 * the serializer's default handling.
	 */
	private static final Matcher matcher = new Matcher() {
		@Override
		public Transform match(Class type) throws Exception {
			if (type == byte[].class) {
				return new ByteArrayTransformer();
			}
			return null;
		}
	};
	private static final Serializer serializer = new Persister(matcher,
			format);
	private static PublicKey initKey = null;
	/**
	 * Written by toXML on each register request and read by toMCA to decrypt replies; it is
	 * static, so every instance shares the latest pair.
	 */
	private static KeyPair sessionKeys = null;
	private static final byte PLAIN = 0;
	private static final byte ENCRYPT = 1;
	private SocketConfig config;
	private Context cnt;
	private SocketReceiver receiver;
	/**
	 * Guards against registering twice and against unregistering a receiver that is not
	 * registered, which Android rejects with an exception.
	 */
	private boolean isReceiverRegistered = false;

	public SocketManager(Context cnt, ISocketListener listener) {
		this.cnt = cnt;
		receiver = new SocketReceiver(listener);
	}

	public void setSocketConfig(SocketConfig config) {
		this.config = config;
	}

	public synchronized void register() {
		if (!isReceiverRegistered) {
			receiver.register(cnt);
			isReceiverRegistered = true;
		}
	}

	public synchronized void unregister() {
		if (isReceiverRegistered) {
			cnt.unregisterReceiver(receiver);
			isReceiverRegistered = false;
		}
	}

	public static Serializer getSerializer() {
		return serializer;
	}

	public static byte[] toXML(MCA mca, Context context) {
		byte[] xml = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			if (mca != null && mca.getMcaSvcRq() != null
					&& mca.getMcaSvcRq().getMcaRegisterRq() != null) {
				// A new pair per register request; its public half goes into the request as Base64
				// text without line breaks, stored as UTF-8 bytes.
				sessionKeys = SSLUtils.genSessionKeys();
				String publicBase64 = Base64.encodeToString(sessionKeys
						.getPublic().getEncoded(), Base64.NO_WRAP);
				byte[] publicData = publicBase64.getBytes("UTF8");
				mca.getMcaSvcRq().getMcaRegisterRq()
						.setPublicKeyData(publicData);
			}
			getSerializer().write(mca, baos);
			xml = baos.toByteArray();
		} catch (IOException e) {
			L.e(e);
			return null;
		} catch (Exception e) {
			L.e(e);
			return null;
		}
		try {
			baos.close();
			// first byte marks the payload as plain or RSA-encrypted
			if (mca != null && mca.getMcaSvcRq() != null) {
				if (mca.getMcaSvcRq().getMcaActiveRq() != null) {
					byte[] newXml = new byte[xml.length + 1];
					newXml[0] = PLAIN;
					System.arraycopy(xml, 0, newXml, 1, xml.length);
					xml = newXml;
				} else if (mca.getMcaSvcRq().getMcaRegisterRq() != null) {
					// The whole serialized document is encrypted, not only the key field.
					byte[] newXml = SSLUtils.encryptRsa(xml,
							getInitKey(context));
					xml = new byte[newXml.length + 1];
					xml[0] = ENCRYPT;
					System.arraycopy(newXml, 0, xml, 1, newXml.length);
				}
			}
		} catch (IOException e) {
			L.e(e);
			return null;
		} catch (Exception e) {
			L.e(e);
			return null;
		}
		// Requests that are neither active nor register keep no marker byte. If prefixing or
		// encryption throws, null is returned.
		return xml;
	}

	/**
	 * Reverses toXML: a leading 0 is dropped, a leading 1 is dropped and the rest decrypted with
	 * the session private key, and any other first byte leaves the array as is. The array must
	 * hold at least one byte. If no register request has been serialized yet, sessionKeys is null,
	 * the decryption step throws inside the try and null is returned; parse failures also give
	 * null.
	 */
	public static MCA toMCA(byte[] xml) {
		byte specialByte = xml[0];
		if (specialByte == PLAIN || specialByte == ENCRYPT) {
			byte[] newXml = new byte[xml.length - 1];
			System.arraycopy(xml, 1, newXml, 0, newXml.length);
			if (specialByte == ENCRYPT) {
				try {
					xml = SSLUtils.decryptRsa(newXml, sessionKeys.getPrivate());
				} catch (Exception e) {
					L.e(e);
					return null;
				}
			} else {
				xml = newXml;
			}
		}
		InputStream in = new ByteArrayInputStream(xml);
		// When the returned index is positive, that many leading bytes are skipped before parsing;
		// an index of 3 drops three bytes.
		int i = B.find(xml, (byte) '<');
		if (i > 0) {
			L.d("XML parsing skipped " + i + " spam symbol"
					+ (i > 1 ? "s" : ""));
			try {
				in.skip(i);
			} catch (IOException e) {
				L.e(e);
			}
		}
		MCA mca = null;
		try {
			mca = getSerializer().read(MCA.class, in);
			in.close();
		} catch (IOException e) {
			L.e(e);
		} catch (Exception e) {
			L.e(e);
		}
		return mca;
	}

	/**
	 * A serialization failure goes straight to the listener through customError, without a
	 * broadcast, and no service is started.
	 */
	public void sendMcaRq(MCA mca) {
		L.w("sendMcaRq");
		byte[] xml = SocketManager.toXML(mca, cnt);
		if (xml != null) {
			SocketService.startActionWrite(cnt, config, xml);
		} else {
			L.e("Try to send null MCA");
			receiver.customError(cnt
					.getString(R.string.try_to_send_null_mca));
		}
	}

	/**
	 * Loads the certificate once and caches its public key; synchronized so concurrent callers
	 * share one load. A failed load leaves the cache null, so the next call tries again.
	 */
	public static synchronized PublicKey getInitKey(Context context) {
		if (initKey == null) {
			InputStream in = null;
			try {
				in = context.getResources().openRawResource(
						R.raw.mca_init);
				byte[] xml = new byte[in.available()];
				in.read(xml);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				ByteArrayInputStream bis = new ByteArrayInputStream(xml);
				initKey = cf.generateCertificate(bis).getPublicKey();
			} catch (Exception e) {
				L.e(e);
				initKey = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						L.e(e);
					}
				}
			}
		}
		return initKey;
	}
}
