/*
 * Stand-in for com.sun.media.jai.codec.ImageDecoder of the Java Advanced Imaging codec library
 * (see ImageCodec): only the member cscan/util/ConvertImage calls.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageDecoder
{
	/**
	 * Decodes the first image of the stream.
	 */
	public RenderedImage decodeAsRenderedImage() throws IOException;
}
