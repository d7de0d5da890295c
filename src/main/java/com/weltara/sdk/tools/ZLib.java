/*
 * Compresses and decompresses bytes as raw DEFLATE with no zlib header or checksum, since both
 * Deflater and Inflater are built with nowrap set to true, so output is only readable by a nowrap
 * Inflater such as uncompress. The byte-array overloads wrap the input in a ByteArrayInputStream
 * and delegate to the stream overloads, which copy it in 1024-byte chunks into a deflating or
 * inflating stream over a ByteArrayOutputStream. Any failure yields null.
 */
package com.weltara.sdk.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

public class ZLib {

	@SuppressWarnings("unused")
	public static byte[] compress(byte[] src) {
		// A null src throws here, outside any try, so the exception reaches the caller.
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(src);
		byte[] oOutData = compress(oByteArrayInputStream);
		try {
			oByteArrayInputStream.close();
		} catch (Throwable e) {
		}
		return oOutData;
	}

	@SuppressWarnings("unused")
	public static byte[] compress(ByteArrayInputStream aInputStream) {
		byte[] oRet = null;

		DeflaterOutputStream oDeflaterOutputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			Deflater oDeflater = new Deflater(Deflater.BEST_COMPRESSION, true);
			oDeflaterOutputStream = new DeflaterOutputStream(baos, oDeflater);
			byte[] buf = new byte[1024];
			int nCount = 0;
			// A 2500-byte input is written as 1024, 1024 and 452 bytes; read then returns -1 and
			// the loop ends.
			while ((nCount = aInputStream.read(buf, 0, buf.length)) > 0) {
				oDeflaterOutputStream.write(buf, 0, nCount);
			}
			oDeflaterOutputStream.flush();
			try {
				// close writes the remaining compressed bytes to baos, so the array is taken after
				// it; nulling the reference keeps the cleanup below from closing it again.
				oDeflaterOutputStream.close();
				oDeflaterOutputStream = null;
			} catch (Throwable e) {
			}
			// A stream given its own Deflater does not end it on close.
			oDeflater.end();
			oRet = baos.toByteArray();
		} catch (Throwable e) {
			oRet = null;
		}
		// Still non-null only when an exception came before the normal close.
		if (oDeflaterOutputStream != null) {
			try {
				oDeflaterOutputStream.close();
			} catch (Throwable e) {
			}
		}
		if (baos != null) {
			try {
				baos.close();
			} catch (Throwable e) {
			}
		}
		return oRet;
	}

	public static byte[] uncompress(byte[] src) {
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(src);
		byte[] oOutData = uncompress(oByteArrayInputStream);
		try {
			oByteArrayInputStream.close();
		} catch (Throwable e) {
		}
		return oOutData;
	}

	@SuppressWarnings("unused")
	public static byte[] uncompress(ByteArrayInputStream aInputStream) {
		byte[] oRet = null;

		InflaterOutputStream oInflaterOutputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			Inflater oInflater = new Inflater(true);
			oInflaterOutputStream = new InflaterOutputStream(baos, oInflater);
			byte[] buf = new byte[1024];
			int nCount = 0;
			while ((nCount = aInputStream.read(buf, 0, buf.length)) > 0) {
				oInflaterOutputStream.write(buf, 0, nCount);
			}
			oInflaterOutputStream.flush();
			try {
				oInflaterOutputStream.close();
				oInflaterOutputStream = null;
			} catch (Throwable e) {
			}
			// A stream given its own Inflater does not end it on close.
			oInflater.end();
			oRet = baos.toByteArray();
		} catch (Throwable e) {
			// Input that is not valid raw DEFLATE makes write throw, so the caller gets null.
			oRet = null;
		}
		if (oInflaterOutputStream != null) {
			try {
				oInflaterOutputStream.close();
			} catch (Throwable e) {
			}
		}
		if (baos != null) {
			try {
				baos.close();
			} catch (Throwable e) {
			}
		}
		return oRet;
	}
}
