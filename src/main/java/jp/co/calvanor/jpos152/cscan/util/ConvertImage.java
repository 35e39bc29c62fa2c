/*
 * Converts one stored image between TIFF, BMP and JPEG with the JAI codec classes. setImageData
 * records the source bytes and their format code. getImageData decodes them and re-encodes them
 * into the requested format. The constructor throws if the codec class can't be loaded.
 */
package jp.co.calvanor.jpos152.cscan.util;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ConvertImage
{
	protected int m_iSourceImageFormat;
	protected byte[] m_bySourceData;
	protected final String[] m_strFormatArray = {"tiff", "bmp", "jpeg"};
	protected final int m_iFormatCount = 3;
	
	public final int IMAGE_FORMAT_TIFF = 1;
	public final int IMAGE_FORMAT_BMP = 2;
	public final int IMAGE_FORMAT_JPEG = 3;
	
	public ConvertImage() throws Throwable
	{
		m_iSourceImageFormat = 0;
		m_bySourceData = null;
		Class.forName("com.sun.media.jai.codec.ImageCodec");
	}
	
	protected boolean checkFormat(int iFormat)
	{
		// Valid codes are 1 to 3, matching m_strFormatArray with an offset of one: 2 passes, while
		// 0 or 4 fails.
		if ((iFormat <= 0) || (iFormat > m_iFormatCount)) {
			return false;
		} else {
			return true;
		}
	}
	
	public byte[] getImageData(int iFormat)
	{
		if (checkFormat(iFormat) == false) {
			return null;
		}
		// When the formats match, the stored array itself is returned with no conversion.
		if (iFormat == m_iSourceImageFormat) {
			return m_bySourceData;
		}
		
		byte[] byDest = null;
		try {
			RenderedImage renderedImage = null;
			ByteArrayOutputStream bsImage = null;
			ByteArrayInputStream bsImage2 = null;

			bsImage2 = new ByteArrayInputStream(m_bySourceData);
			// Before any setImageData call the source format is 0, so the index is -1. That
			// exception, like any codec failure, is caught and null is returned.
			ImageDecoder decoder = ImageCodec.createImageDecoder(m_strFormatArray[m_iSourceImageFormat-1], bsImage2, null);
			renderedImage = decoder.decodeAsRenderedImage();
			
			bsImage = new ByteArrayOutputStream();
			ImageEncoder encoder = ImageCodec.createImageEncoder(m_strFormatArray[iFormat-1], bsImage, null);
			encoder.encode(renderedImage);
			
			byDest = bsImage.toByteArray(); 
		} catch (Throwable e) {}
		
		return byDest;
	}

	public boolean setImageData(int iFormat, byte[] byData)
	{
		if (checkFormat(iFormat) == false) {
			return false;
		}
		m_iSourceImageFormat = iFormat;
		m_bySourceData = byData;
		return true;
	}
}
