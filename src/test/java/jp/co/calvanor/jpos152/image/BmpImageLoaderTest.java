/*
 * Writes small BMP files with ImageIO, runs them through CheckBitmap.check and compares the
 * resulting dot table with a pattern packed directly from the same formula. Each image is written
 * both as 1-bit monochrome and as 24-bit color, then rewritten as a top-down file. A missing file,
 * PNG content and a truncated BMP must each raise the expected JposException.
 */
package jp.co.calvanor.jpos152.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BMP files read by BmpImageLoader as CheckBitmap turns them into print rows.
 */
public class BmpImageLoaderTest implements JposConst {

	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	/**
	 * Diagonal stripes where x+y is a multiple of 3. The three rows differ (row 0 has dots at x
	 * 0,3,6,9; row 1 at 2,5,8; row 2 at 1,4,7), so a reversed row order would be caught.
	 */
	private static boolean black(int x, int y) {
		return (x + y) % 3 == 0;
	}

	/**
	 * Returns CheckBitmap's m_maBlackTeble, which the tests compare row by row with bytes packed
	 * one bit per dot.
	 */
	private byte[][] rows(String strFile) throws JposException {
		CheckBitmap bitmap = new CheckBitmap();
		bitmap.check(strFile, 0, 1, 1, false, 180, 180);
		return bitmap.m_maBlackTeble;
	}

	/** Monochrome and 24-bit files, stored bottom-up and top-down, give the same black dots. */
	@Test
	public void readsMonochromeAndTrueColor() throws Exception {
		// Ten dots per row pack into 2 bytes with the leftmost dot in the high bit. Row 0 gives
		// 0x80|0x10|0x02 = 0x92 in the first byte, and x=9 gives 0x40 in the second.
		byte[][] expected = new byte[3][2];
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 10; x++)
				if (black(x, y)) expected[y][x / 8] |= 0x80 >> (x % 8);

		for (int iType : new int[] { BufferedImage.TYPE_BYTE_BINARY, BufferedImage.TYPE_3BYTE_BGR }) {
			BufferedImage image = new BufferedImage(10, 3, iType);
			for (int y = 0; y < 3; y++)
				for (int x = 0; x < 10; x++)
					image.setRGB(x, y, black(x, y) ? 0 : 0xffffff);
			File file = m_dir.newFile(iType + ".bmp");
			ImageIO.write(image, "bmp", file);
			assertArrayEquals(expected, rows(file.getPath()));
			// The same file given as a file: URI must give the same rows as the plain path.
			assertArrayEquals(expected, rows(file.toURI().toString()));

			// the same file stored top-down: negative height, rows in reverse order
			byte[] aby = Files.readAllBytes(file.toPath());
			ByteBuffer buf = ByteBuffer.wrap(aby).order(ByteOrder.LITTLE_ENDIAN);
			// Bytes 10 to 13 of the BMP file header hold the offset of the pixel data.
			int iOffset = buf.getInt(10);
			// Assumes the pixel data runs to the end of the file. Each row is padded to 4 bytes,
			// so 10 BGR pixels take 30 bytes padded to 32.
			int iStride = (aby.length - iOffset) / 3;
			byte[] abyTopDown = aby.clone();
			// Offset 22 is the height field of the info header. A negative height marks top-down
			// storage, so the rows are copied in reverse below.
			ByteBuffer.wrap(abyTopDown).order(ByteOrder.LITTLE_ENDIAN).putInt(22, -3);
			for (int y = 0; y < 3; y++)
				System.arraycopy(aby, iOffset + y * iStride, abyTopDown, iOffset + (2 - y) * iStride, iStride);
			File topDown = m_dir.newFile(iType + "td.bmp");
			Files.write(topDown.toPath(), abyTopDown);
			assertArrayEquals(expected, rows(topDown.getPath()));
		}
	}

	/** A missing file is JPOS_E_NOEXIST; a file that is no BMP is JPOS_EPTR_BADFORMAT. */
	@Test
	public void reportsMissingAndBadFiles() throws Exception {
		try {
			// The file is never created in the temporary folder.
			rows(new File(m_dir.getRoot(), "none.bmp").getPath());
			fail();
		}
		catch (JposException e) {
			assertEquals(JPOS_E_NOEXIST, e.getErrorCode());
		}
		File png = m_dir.newFile("png.bmp");
		// PNG content under a .bmp name, so the extension alone must not let the file through.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_3BYTE_BGR), "png", png);
		File cut = m_dir.newFile("cut.bmp");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_3BYTE_BGR), "bmp", cut);
		// Cuts the file to 60 bytes. The 54-byte headers stay whole, but only 6 of the 48 pixel
		// bytes remain.
		Files.write(cut.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(cut.toPath()), 60));
		for (File file : new File[] { png, cut }) {
			try {
				rows(file.getPath());
				fail(file.getName());
			}
			catch (JposException e) {
				assertEquals(JPOS_E_EXTENDED, e.getErrorCode());
				assertEquals(POSPrinterConst.JPOS_EPTR_BADFORMAT, e.getErrorCodeExtended());
			}
		}
	}
}
