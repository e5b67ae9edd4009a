/*
 * Keeps an image as encoded bytes and decodes it on demand. While locked, the decoded
 * BufferedImage is held strongly; after unlock it is held only through a soft reference and may be
 * dropped under memory pressure. Callers edit the image returned by lock, call setModified and
 * then unlock, which re-encodes a modified image to PNG into data before softening the reference.
 * getData flushes a locked image the same way before returning the bytes.
 */
package org.jallerex.utils.bitmap;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.Exceptions;

/**
 * <table border="1" cellspacing="1px" cellpadding="5px">
 * <tr><td colspan="2"><b>WeakImage</b></td></tr>
 * <tr><td class="HEADER" valign="top">Description:</td><td>Отвечает за хранение изображений с возможностью высвобождения памяти при нехватке</td></tr>
 * </table>
 */
public class WeakImage {

	private byte data[];
	private SoftReference<BufferedImage> softRef;
	private BufferedImage hardRef;
	private int width;
	private int height;
	/**
	 * Set when the decoded image may differ from data, so that unlock re-encodes it.
	 */
	private boolean modified;
	private long lastModified;

	public WeakImage(byte data[]) {
		this.data = data;
		// Decodes only to read the size; the decoded image is not kept.
		BufferedImage image = getImage();
		this.width = image.getWidth();
		this.height = image.getHeight();
		this.lastModified = System.currentTimeMillis();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WeakImage))
			return false;
		WeakImage peer = (WeakImage)obj;
		// Equality needs byte-identical encodings, so the same picture encoded in two ways does
		// not compare equal.
		if (width != peer.width || height != peer.height)
			return false;
		if (!Arrays.equals(data, peer.data))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		
		// Uses the length and three sample bytes, so byte-equal images hash alike; empty data
		// makes the indexing throw.
		return width ^ height ^ data.length ^ 
			(data[0] >> 8) ^ 
			(data[data.length/2] >> 16) ^
			(data[data.length-1] >> 24);								
	}
	
	public WeakImage(byte[] data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.lastModified = System.currentTimeMillis();
	}

	public long getLastModified() {
		return this.lastModified;
	}

	public WeakImage(BufferedImage image) {
		this.hardRef = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
		this.modified = true;
		this.lastModified = System.currentTimeMillis();
		// The instance starts locked with modified set, so this unlock encodes the image to PNG
		// and fills data.
		this.unlock();
	}

	public WeakImage(Image image) {
		this(BitmapUtils.toBufferedImage(image));
	}

	public WeakImage(InputStream stream) throws IOException {
		this(IOUtils.loadBinaryFile(stream));
	}

	public final byte[] getData() {
		flush();
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
		try {
			// Leaves the instance locked with the newly decoded image, marked as unmodified.
			this.hardRef = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			throw Exceptions.wrap(e); 
		}
		this.width = hardRef.getWidth();
		this.height = hardRef.getHeight();
		this.modified = false;
	}

	public final int getHeight() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

	public BufferedImage getImage() {
		BufferedImage image = null;
		if (hardRef != null)
			image = hardRef;
		else if (softRef != null)
			image = softRef.get();
		// An image decoded here is returned without being stored in either reference, so repeated
		// calls decode again until lock keeps the image.
		if (image == null) {
			try {
				modified = false;
				image = ImageIO.read(new ByteArrayInputStream(data));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return image;
	}

	public BufferedImage lock() {
		this.hardRef = getImage();
		this.softRef = null;
		return hardRef;
	}

	public void unlock() {
		if (hardRef == null)
			return;
		if (modified)
			flush();
		this.softRef = new SoftReference<BufferedImage>(hardRef);
		this.hardRef = null;
	}

	public void setModified() {
		this.modified = true;
	}

	private void flush() {
		// Encodes only while an image is locked; an unlocked instance keeps its last bytes.
		if (hardRef == null)
			return;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			ImageIO.write(hardRef, "png", stream);
			data = stream.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
