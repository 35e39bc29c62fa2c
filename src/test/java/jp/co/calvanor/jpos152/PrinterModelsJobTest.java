/*
 * Claims a separate service for each of two printer models on the same host. Each test calls a job
 * that waits for a reply the printer never gives and expects JPOS_E_FAILURE. The printer is closed
 * in finally so the other test can claim the host.
 */
package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.co.calvanor.jpos152.ptr.BasePrinterService;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Printer models with jobs of their own over Ethernet, through the config loader: a label
 * printer's mark feed and a stored column image, which wait for replies that the stand-in
 * printer does not give, as a printer that never answers.
 */
public class PrinterModelsJobTest implements JposConst, POSPrinterConst {

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Both entries get an empty PhysicalDevice property.
		String strModel = EnetTestSupport.prop("PhysicalDevice", "");
		EnetTestSupport.start(new String[][] {
				{ "L90", "jp.co.calvanor.jpos152.ptr.L90", "POSPrinter", EnetTestSupport.HOST, strModel },
				{ "J2000", "jp.co.calvanor.jpos152.ptr.J2000", "POSPrinter", EnetTestSupport.HOST, strModel } });
	}

	/**
	 * Opens, claims for 30 s and enables the service; the caller owns it and must close it.
	 */
	private static BasePrinterService claim(String strLogicalName) throws Exception {
		BasePrinterService printer = (BasePrinterService) EnetTestSupport.service(strLogicalName);
		printer.open(strLogicalName, new EnetTestSupport());
		printer.claim(30000);
		printer.setDeviceEnabled(true);
		return printer;
	}

	/**
	 * The 60 s timeout stops the test if the wait for a reply never ends.
	 */
	@Test(timeout = 60000)
	public void unansweredMarkFeedFails() throws Exception {
		BasePrinterService printer = claim("L90");
		try {
			printer.markFeed(PTR_MF_TO_CURRENT_TOF);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_FAILURE, e.getErrorCode());
		} finally {
			printer.close();
		}
	}

	@Test(timeout = 60000)
	public void unansweredColumnImageFails() throws Exception {
		// A blank 16 x 8 binary image is written to a BMP temp file that is deleted when the JVM
		// exits.
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_BINARY);
		File file = File.createTempFile("bitmap", ".bmp");
		file.deleteOnExit();
		ImageIO.write(image, "bmp", file);
		BasePrinterService printer = claim("J2000");
		try {
			// Storing the bitmap as number 1 must fail with JPOS_E_FAILURE.
			printer.setBitmap(1, PTR_S_RECEIPT, file.getPath(), PTR_BM_ASIS, PTR_BM_LEFT);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_FAILURE, e.getErrorCode());
		} finally {
			printer.close();
		}
	}
}
