package jp.co.calvanor.jpos152;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Printer over Linux USB: claim and a printed line through the config loader, the
 * stand-in printer on the device end of a socat pair whose other end is linked as usbtm0 in a
 * directory of the test's, beside a small sysfs tree.
 */
public class PrinterUSBJobTest {

	@BeforeClass
	public static void startPty() throws Exception {
		// PortType and PortName here replace PtyTestSupport's defaults; TM-STANDIN is the name the
		// test starts standIn with.
		PtyTestSupport.start("POSPrinter", new String[][] { { "T88IIIUSB", "ptr.T88III", "PortType=2;PortName=TM-STANDIN;PhysicalDevice=" } });
		// PORT is dir + "/port", so dir is the temp directory that holds socat's links.
		File dir = new File(PtyTestSupport.PORT).getParentFile();
		File usb = new File(dir, "usb");
		File device = new File(dir, "sys/class/usbmisc/usbtm0/device");
		device.mkdirs();
		usb.mkdir();
		Files.write(new File(device, "bNumEndpoints").toPath(), "02\n".getBytes());
		// "../serial" lands in sys/class/usbmisc/usbtm0, beside device rather than inside it.
		Files.write(new File(device, "../serial").toPath(), "STANDIN01\n".getBytes());
		// usb/usbtm0 leads to PORT, the service's end of the pair.
		Files.createSymbolicLink(new File(usb, "usbtm0").toPath(), new File(PtyTestSupport.PORT).toPath());
		System.setProperty("jposcommon.driver.usbtmDir", usb.getPath());
		System.setProperty("jposcommon.driver.sysfs", dir + "/sys");
	}

	@AfterClass
	public static void stopPty() {
		PtyTestSupport.stop();
	}

	@Test
	public void printedLineReachesThePrinter() throws Exception {
		PrinterSerialJobTest.printThrough("T88IIIUSB", PtyTestSupport.DEVICE, "TM-STANDIN");
	}
}
