/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec of the Java Advanced Imaging codec library, which
 * no Maven repository serves. Only the two factory methods cscan/util/ConvertImage calls; the work
 * is handed on to javax.imageio ("tiff", "bmp" and "jpeg" on Java 9 and later). The codec parameter
 * is accepted and ignored: its only caller passes null.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public abstract class ImageCodec
{
	/**
	 * Returns a decoder that reads one image of the named format from the stream.
	 */
	public static ImageDecoder createImageDecoder(final String name, final InputStream src, Object param)
	{
		// This is never null, unlike JAI: an unknown format throws IOException at decode.
		return new ImageDecoder() {
			public RenderedImage decodeAsRenderedImage() throws IOException {
				Iterator it = ImageIO.getImageReadersByFormatName(name);
				if (!it.hasNext()) {
					throw new IOException("No decoder for " + name);
				}
				ImageReader reader = (ImageReader)it.next();
				reader.setInput(ImageIO.createImageInputStream(src));
				try {
					return reader.read(0);
				} finally {
					reader.dispose();
				}
			}
		};
	}

	/**
	 * Returns an encoder that writes an image in the named format to the stream.
	 */
	public static ImageEncoder createImageEncoder(final String name, final OutputStream dst, Object param)
	{
		return new ImageEncoder() {
			public void encode(RenderedImage im) throws IOException {
				if (!ImageIO.write(im, name, dst)) {
					throw new IOException("No encoder for " + name);
				}
			}
		};
	}
}
