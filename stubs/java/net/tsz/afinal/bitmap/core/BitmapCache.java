// Replacement for afinal (net.tsz.afinal), which is not served: written from this app's calls.
package net.tsz.afinal.bitmap.core;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Disk cache of downloaded bytes, one file per url named by the url's MD5. */
public class BitmapCache {
	private final File dir;

	public BitmapCache(File dir) {
		this.dir = dir;
	}

	private File file(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, d)));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addToDiskCache(String url, byte[] data) {
		File tmp = null;
		try {
			dir.mkdirs();
			tmp = File.createTempFile("put", ".tmp", dir);
			try (FileOutputStream out = new FileOutputStream(tmp)) {
				out.write(data);
			}
			if (tmp.renameTo(file(url)))
				return;
		} catch (IOException e) {
			// not cached
		}
		if (tmp != null)
			tmp.delete();
	}

	/** The cached bytes, or null. */
	public byte[] getFromDiskCache(String url) {
		File f = file(url);
		if (!f.isFile())
			return null;
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			byte[] b = new byte[(int) f.length()];
			in.readFully(b);
			return b;
		} catch (IOException e) {
			return null;
		}
	}
}
