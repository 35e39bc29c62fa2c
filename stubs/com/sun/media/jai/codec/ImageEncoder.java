/*
 * Stand-in for com.sun.media.jai.codec.ImageEncoder of the Java Advanced Imaging codec library
 * (see ImageCodec): only the member cscan/util/ConvertImage calls.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageEncoder
{
	/**
	 * Encodes the image to the stream.
	 */
	public void encode(RenderedImage im) throws IOException;
}
