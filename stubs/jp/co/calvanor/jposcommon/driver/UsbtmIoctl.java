/*
 * Stand-in for the ioctl side of the Linux usbtm kernel driver, which Java cannot reach. See the class comment.
 */
package jp.co.calvanor.jposcommon.driver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

/**
 * Stand-in for the ioctl side of the Linux usbtm kernel driver, which Java cannot reach. It keeps
 * the driver's settings per device (write/read endpoint, time-out, flow mode of the TM and DM
 * endpoints) and answers the queries from the device itself: the DM is connected when the USB
 * interface has more than the two TM endpoints, an endpoint is offline when the device node is
 * gone, and the ID is the USB serial number, all as the kernel publishes them in sysfs
 * (/sys/class/usbmisc/usbtmN/device; the system property jposcommon.driver.sysfs moves the root
 * /sys). Flow control support cannot be asked of the device here:
 * it is reported as not supported.
 */
class UsbtmIoctl {

	// Settings by device path: int[] { write endpoint, read endpoint, time-out, TM status, DM status }.
	private static Hashtable ms_htSettings = new Hashtable();

	static synchronized void ioctl(String strDevicePath, int iRequest, Object data) throws IoctlFailException {
		int[] settings = (int[]) ms_htSettings.get(strDevicePath);
		if (settings == null) {
			settings = new int[5];
			ms_htSettings.put(strDevicePath, settings);
		}
		String strSysfs = System.getProperty("jposcommon.driver.sysfs", "/sys") + "/class/usbmisc/" + new File(strDevicePath).getName() + "/device/";
		switch (iRequest) {
			case 0x701:	// SET_WRITE_ENDPT
			case 0x702:	// SET_READ_ENDPT
			case 0x715:	// SET_TIMEOUT
				settings[iRequest == 0x715 ? 2 : iRequest - 0x701] = ((Integer) data).intValue();
				return;
			case 0x703:	// GET_UB_CONFIG: bit 0 DM connected
				((int[]) data)[0] = Integer.parseInt(sysfs(strSysfs + "bNumEndpoints"), 16) > 2 ? 1 : 0;
				return;
			case 0x704:	// GET_TM_STATUS: bit 0 offline, bit 1 flow off
			case 0x706:	// GET_DM_STATUS
				((int[]) data)[0] = settings[iRequest == 0x704 ? 3 : 4] | (new File(strDevicePath).exists() ? 0 : 1);
				return;
			case 0x705:	// SET_TM_STATUS: 0 flow on, 2 flow off
			case 0x707:	// SET_DM_STATUS
				settings[iRequest == 0x705 ? 3 : 4] = ((int[]) data)[0];
				return;
			case 0x714:	// GET_ID: serial number
				((String[]) data)[0] = sysfs(strSysfs + "../serial");
				return;
		}
		throw new IoctlFailException("ioctl " + Integer.toHexString(iRequest));
	}

	private static String sysfs(String strPath) throws IoctlFailException {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(strPath));
			try {
				return reader.readLine().trim();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new IoctlFailException(strPath);
		}
	}
}
