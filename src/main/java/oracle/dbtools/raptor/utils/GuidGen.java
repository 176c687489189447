package oracle.dbtools.raptor.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Generates globally unique ids.
 */
public final class GuidGen {

	private GuidGen() {
	}

	/**
	 * @return a new random 16 byte id
	 */
	public static byte[] uuidCreate() {
		UUID uuid = UUID.randomUUID();
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
	}

	/**
	 * @return the id as 32 upper case hex digits
	 */
	public static String toString(byte[] guid) {
		StringBuilder sb = new StringBuilder(guid.length * 2);
		for (byte b : guid) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
