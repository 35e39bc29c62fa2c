package jp.co.calvanor.jpos152.cscan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Scanned images converted between the formats the check scanner offers.
 */
public class ConvertImageTest {

	/** A BMP becomes TIFF and JPEG and back with its pixels; a bad format or no source gives null. */
	@Test
	public void convertsBetweenFormats() throws Throwable {
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_BINARY);
		image.setRGB(3, 2, 0xffffff);
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		ImageIO.write(image, "bmp", bs);

		ConvertImage convert = new ConvertImage();
		assertNull(convert.getImageData(1));
		// Format 2 is the BMP just written; 1 and 3 are the two formats it is turned into, and 4
		// is none.
		convert.setImageData(2, bs.toByteArray());
		assertNull(convert.getImageData(4));
		for (int iFormat : new int[] { 1, 3 }) {
			ConvertImage back = new ConvertImage();
			back.setImageData(iFormat, convert.getImageData(iFormat));
			BufferedImage result = ImageIO.read(new ByteArrayInputStream(back.getImageData(2)));
			assertEquals(16, result.getWidth());
			// JPEG is lossy, so only each channel's high nibble is checked: 0xfff5f8fa | 0x0f0f0f
			// is 0xffffffff.
			assertEquals(0xffffffff, result.getRGB(3, 2) | 0x0f0f0f);
			assertEquals(0xff000000, result.getRGB(0, 0) & 0xfff0f0f0);
		}
	}
}
