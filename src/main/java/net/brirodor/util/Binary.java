package net.brirodor.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Base64;

/**
 * A changeable sequence of bytes. Binaries are equal when their bytes are, and ordered by their
 * bytes; null bytes count as no bytes.
 */
public class Binary implements Comparable<Binary>, Duplicatable<Binary>, Serializable {

	private static final long serialVersionUID = -4415370235306711852L;

	private byte[] mBytes;

	/**
	 * Constructor of a binary without bytes.
	 */
	public Binary() {
	}

	/**
	 * Constructor of a binary that holds the given array (not a copy).
	 *
	 * @param pBytes the bytes, may be null.
	 */
	public Binary(final byte[] pBytes) {
		mBytes = pBytes;
	}

	/**
	 * Returns the bytes: the array that this binary holds, not a copy.
	 *
	 * @return the bytes, may be null.
	 */
	public byte[] getBytes() {
		return mBytes;
	}

	/**
	 * Sets the array that this binary holds.
	 *
	 * @param pBytes the bytes, may be null.
	 */
	public void setBytes(final byte[] pBytes) {
		mBytes = pBytes;
	}

	/**
	 * Returns the number of bytes.
	 *
	 * @return the count, 0 for null bytes.
	 */
	public int getSize() {
		return (mBytes == null) ? 0 : mBytes.length;
	}

	/**
	 * Sets the bytes from their Base64 text.
	 *
	 * @param pBase64 the Base64 text.
	 * @throws IllegalArgumentException if the text is not Base64.
	 */
	public void setBytesBase64(final String pBase64) {
		mBytes = Base64.getDecoder().decode(pBase64);
	}

	/**
	 * Returns the bytes as Base64 text.
	 *
	 * @return the Base64 text; empty for no bytes.
	 */
	public String getBytesBase64() {
		return Base64.getEncoder().encodeToString(bytes());
	}

	@Override
	public Binary duplicate() {
		return DuplicateTool.checkDuplicated(this, new Binary((mBytes == null) ? null : mBytes.clone()));
	}

	@Override
	public int compareTo(final Binary pOther) {
		return Arrays.compare(bytes(), pOther.bytes());
	}

	@Override
	public boolean equals(final Object pOther) {
		return (pOther instanceof Binary) && Arrays.equals(bytes(), ((Binary) pOther).bytes());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes());
	}

	@Override
	public String toString() {
		return getBytesBase64();
	}

	private byte[] bytes() {
		return (mBytes == null) ? new byte[0] : mBytes;
	}
}
