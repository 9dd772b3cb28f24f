/*
 * Describes one key to load into the reader as a type byte, key bytes, cipher mode, IV and
 * optional mac, and getData serializes it. The static factories fix the type: 0xF0, 0xF1, 0xF3 and
 * 0xF4 for the Plain variants, and 0x00, 0x01, 0x03 and 0x04 for the Encrypt variants that carry a
 * mac. The Ecb factories keep ECB mode with the all-zero 8-byte IV. getData lays out types 0x00
 * and 0xF0 as key plus optional mac and the other six types with a mode and length header, and
 * rejects any other type.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

import by.teltavik.transfer.mpos.KeyEnviroment;

public class Vi218KeyEviroment extends KeyEnviroment {
	private static final byte ECB = 0;
	private static final byte CBC = 1;
	/**
	 * One shared 8-byte array of zeros serves as the IV of every ECB instance.
	 */
	private static final byte[] ZERRO_IV = new byte[8];
	
	/**
	 * -1 (0xFF) is a type that getData rejects, but both constructors overwrite it.
	 */
	private byte type = -1;
	private byte[] key = null;
	private byte mode = ECB;
	private byte[] iv = ZERRO_IV;
	private byte[] mac = null;

	public static Vi218KeyEviroment instancePlainMaster(byte[] key) {
		return new Vi218KeyEviroment((byte) 0xF0, key);
	}

	public static Vi218KeyEviroment instancePlainTrackEcb(byte[] key) {
		return new Vi218KeyEviroment((byte) 0xF1, key);
	}

	public static Vi218KeyEviroment instancePlainPinEcb(byte[] key) {
		return new Vi218KeyEviroment((byte) 0xF3, key);
	}

	public static Vi218KeyEviroment instancePlainEmvEcb(byte[] key) {
		return new Vi218KeyEviroment((byte) 0xF4, key);
	}

	public static Vi218KeyEviroment instancePlainTrackCbc(byte[] key, byte[] iv) {
		return new Vi218KeyEviroment((byte) 0xF1, key, CBC, iv, null);
	}

	public static Vi218KeyEviroment instancePlainPinCbc(byte[] key, byte[] iv) {
		return new Vi218KeyEviroment((byte) 0xF3, key, CBC, iv, null);
	}

	public static Vi218KeyEviroment instancePlainEmvCbc(byte[] key, byte[] iv) {
		return new Vi218KeyEviroment((byte) 0xF4, key, CBC, iv, null);
	}

	public static Vi218KeyEviroment instanceEncryptMaster(byte[] key, byte[] mac) {
		return new Vi218KeyEviroment((byte) 0x00, key, ECB, ZERRO_IV, mac);
	}

	public static Vi218KeyEviroment instanceEncryptTrackEcb(byte[] key, byte[] mac) {
		return new Vi218KeyEviroment((byte) 0x01, key, ECB, ZERRO_IV, mac);
	}

	public static Vi218KeyEviroment instanceEncryptPinEcb(byte[] key, byte[] mac) {
		return new Vi218KeyEviroment((byte) 0x03, key, ECB, ZERRO_IV, mac);
	}

	public static Vi218KeyEviroment instanceEncryptEmvEcb(byte[] key, byte[] mac) {
		return new Vi218KeyEviroment((byte) 0x04, key, ECB, ZERRO_IV, mac);
	}

	public static Vi218KeyEviroment instanceEncryptTrackCbc(byte[] key, byte[] iv, byte[] mac) {
		return new Vi218KeyEviroment((byte) 0x01, key, CBC, iv, mac);
	}

	public static Vi218KeyEviroment instanceEncryptPinCbc(byte[] key, byte[] iv, byte[] mac) {
		return new Vi218KeyEviroment((byte) 0x03, key, CBC, iv, mac);
	}
	
	public static Vi218KeyEviroment instanceEncryptEmvCbc(byte[] key, byte[] iv, byte[] mac) {
		return new Vi218KeyEviroment((byte) 0x04, key, CBC, iv, mac);
	}
	
	/**
	 * Leaves mode ECB, the shared zero IV and a null mac, the defaults the Plain Ecb factories
	 * rely on; the mac is never read for the 0xF types.
	 */
	public Vi218KeyEviroment(byte type, byte[] key) {
		this.type = type;
		this.key = key;
	}
	
	public Vi218KeyEviroment(byte type, byte[] key, byte mode, byte[] iv, byte[] mac) {
		this(type, key);
		
		this.mode = mode;
		this.iv = iv;
		this.mac = mac;
	}

	public byte[] getData() {
		// the mac is appended only for types whose high nibble is zero
		boolean isPlainType = type >>> 4 == 0;
		byte[] result;
		
		switch (type) {
		case 0x00:
		case ((byte) 0xF0):
			// Master key layout: the key followed by the mac for type 0x00, so a 16-byte key and a
			// 4-byte mac give 20 bytes; type 0xF0 gives the key alone.
			result = new byte[key.length + (isPlainType ? mac.length : 0)];
			System.arraycopy(key, 0, result, 0, key.length);
			if (isPlainType) System.arraycopy(mac, 0, result, key.length, mac.length);
			return result;

		case 0x01:
		case 0x03:
		case 0x04:
		case ((byte) 0xF1):
		case ((byte) 0xF3):
		case ((byte) 0xF4):
			// Working key layout: mode, key length as one byte, key, IV, then the mac for the 0x0_
			// types. For example, CBC with a 16-byte key, an 8-byte IV and no mac gives 1+1+16+8 =
			// 26 bytes starting 0x01, 0x10.
			result = new byte[key.length + 2 + iv.length + (isPlainType ? mac.length : 0)];
			result[0] = mode;
			result[1] = (byte) key.length;
			System.arraycopy(key, 0, result, 2, key.length);
			System.arraycopy(iv, 0, result, key.length + 2, iv.length);
			if (isPlainType) System.arraycopy(mac, 0, result, key.length + 2 + iv.length, mac.length);
			return result;
			
		default:
			throw new IllegalArgumentException("Incorrect keyType");
		}
	}

	public byte getType() {
		return type;
	}
}
