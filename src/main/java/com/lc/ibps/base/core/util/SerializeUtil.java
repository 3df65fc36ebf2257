/*
 * Converts objects to and from bytes with standard Java serialization, wrapping I/O and
 * missing-class errors in IllegalArgumentException.
 */
package com.lc.ibps.base.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 描述：Java 序列化工具
 */
public class SerializeUtil {

	/**
	 * A value that is not Serializable fails with NotSerializableException, an IOException, and so
	 * surfaces as IllegalArgumentException.
	 */
	public static byte[] encodeObject(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		// Read only after the try block has closed the stream, so every written byte has been
		// flushed.
		return bytes.toByteArray();
	}

	/** A missing value (null) decodes to null. */
	public static Object decodeObject(byte[] bytes) {
		if(null == bytes) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
