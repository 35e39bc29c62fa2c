/*
 * Static factories that build command byte sequences for the check scanner. Most commands on the
 * GS_G and FS_g prefixes follow the prefix with a two-byte count of the bytes after it, low byte
 * first; in activeSheet, for example, 0x02,0x00 comes before 0x50 and the flag byte. SEND_DF_TEXT
 * and SEND_DF_BINARY are the values sendDataFormatCmd recognises.
 */
package jp.co.calvanor.jpos152.cscan;

import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonCheckScannerConst;

class ChkScnCommand implements EpsonCheckScannerConst
{
	protected static final byte[] CHK_CMD_GS_G = {0x1D, 0x28, 0x47};

	protected static final byte[] CHK_CMD_FS_g = {0x1C, 0x28, 0x67};

	protected static final byte[] CHK_CMD_ESC = {0x1B};

	public static final byte[] RES_ACK     = { 0x06 };

	public static final byte[] RES_NAC     = { 0x15 };

	public static final byte[] RES_CAN     = { 0x18 };

	public static final int SEND_DF_TEXT   = 1;

	public static final int SEND_DF_BINARY = 2;

	public ChkScnCommand()
	{
	}

	public static byte[] activeSheet(boolean flag) {
		ByteArray cmd = new ByteArray(CHK_CMD_GS_G);

		// The count of 2 covers 0x50 and the flag byte, which is 0x20 when flag is true and 0x03
		// otherwise.
		cmd.append(new byte[] {0x02, 0x00, 0x50});
		if (flag) {
			cmd.append(0x20);
		} else {
			cmd.append(0x03);
		}
		return cmd.getBytes();
	}

	public static byte[] checkInsertionCmd() {
		ByteArray cmd = new ByteArray(CHK_CMD_ESC);
		cmd.append("c0");
		cmd.append(0x04);
		return cmd.getBytes();
	}

	public static byte[] checkRemovalCmd() {
		return new byte[] {0x0C};
	}

	public static byte[] checkScanModeCmd() {
		ByteArray cmd = new ByteArray(CHK_CMD_GS_G);

		cmd.append(new byte[] {0x02, 0x00, 0x20, 0x30});
		return cmd.getBytes();
	}

	public static byte[] checkSendDataFormatCmd() {
		ByteArray cmd = new ByteArray(CHK_CMD_FS_g);

		cmd.append(new byte[] {0x02, 0x00, 0x64, 0x30});
		return cmd.getBytes();
	}

	public static byte[] clearBufferCmd()
	{
		ByteArray cmd = new ByteArray(CHK_CMD_ESC);

		cmd.append(new byte[] {0x64, 0x00});
		return cmd.getBytes();
	}

	public static byte[] colorCmd(int iColor) {
		ByteArray cmd = new ByteArray(CHK_CMD_FS_g);

		// Five bytes follow the 0x05,0x00 count; only iColor 1 has its own case, and that case
		// writes index 5.
		byte[] abyData = new byte[] {0x05, 0x00, 0x28, 0x30, 0x3B, 0x01, 0x3B};

		switch (iColor) {
			case 1:
				abyData[5] = 0x01;
				break;

			default:
				break;
		}
		cmd.append(abyData);
		return cmd.getBytes();
	}

	public static byte[] formatCmd(int iFormat) {
		ByteArray cmd = new ByteArray(CHK_CMD_FS_g);
		cmd.append(new byte[] {0x03, 0x00, 0x32});

		// Value 1 appends 0x31,0x30 and value 2 appends 0x30,0x31; any other value appends nothing
		// after 0x32.
		switch (iFormat) {
			case 1:
				cmd.append(0x31);
				cmd.append(0x30);
				break;

			case 2:
				cmd.append(0x30);
				cmd.append(0x31);
				break;

			default:
				break;
		}

		return cmd.getBytes();
	}

	public static byte[] insertCancelCmd() {
		return new byte[] {0x10, 0x05, 0x03, 0x0C};
	}

	public static byte[] preScanCmd() {
		ByteArray cmd = new ByteArray(CHK_CMD_GS_G);
		cmd.append(new byte[] {0x02, 0x00, 0x43, 0x30});

		return cmd.getBytes();
	}

	public static byte[] qualityCmd(int iQuality)
	{
		return new byte[] {};
	}

	public static byte[] resetCroppingAreaCmd(int iCropping) {
		ByteArray cmd = new ByteArray(CHK_CMD_FS_g);

		cmd.append(new byte[] {0x02, 0x00, 0x38});
		cmd.append(iCropping);
		return cmd.getBytes();
	}

	public static byte[] resetReadAreaCmd() {
		// Delegates to setReadAreaCmd with origin 0,0 and a width and height of 255.
		return setReadAreaCmd(0, 0, 255, 255);
	}

	public static byte[] scanCmd(byte[] abyReserve) {
		// The 5 counts the fixed bytes 0x41,0x01,0x00,0x30,0x30 that follow the two placeholder
		// count bytes.
		int iRange = 5;
		ByteArray cmd = new ByteArray(CHK_CMD_GS_G);

		cmd.append(new byte[] {0x00, 0x00, 0x41, 0x01, 0x00, 0x30, 0x30});

		// Patch the little-endian parameter length into the header
		if (abyReserve != null) {
			iRange += abyReserve.length;
			cmd.append(abyReserve);
		}
		// Worked example: a 3-byte abyReserve gives iRange 8, so bytes 3 and 4 become 0x08,0x00. A
		// null abyReserve leaves 5, and a 300-byte one gives 305, written as 0x31,0x01.
		cmd.setAt(3, (byte)(iRange & 0xff));
		cmd.setAt(4, (byte)(((iRange & 0xff00) >> 8) & 0xff));
		return cmd.getBytes();
	}

	public static byte[] selectSlipCmd(boolean flag) {
		ByteArray cmd = new ByteArray(CHK_CMD_GS_G);

		// The count of 2 covers 0x30 and the mode byte, which is 0x04 for true and 0x44 for false.
		cmd.append(new byte[] {0x02, 0x00, 0x30});
		if (flag) {
			cmd.append(0x04);
		} else {
			cmd.append(0x44);
		}
		return cmd.getBytes();
	}

	public static byte[] sendDataFormatCmd(int iFormat) {
		ByteArray cmd = new ByteArray(CHK_CMD_FS_g);

		byte abyData[] = {0x02, 0x00, 0x3C, 0x30};
		// Unknown formats keep the initial 0x30, so they produce the same bytes as SEND_DF_BINARY.
		switch (iFormat) {
			case SEND_DF_TEXT:
				abyData[3] = 0x31;
				break;

			case SEND_DF_BINARY:
				abyData[3] = 0x30;
				break;

			default:
				break;
		}
		cmd.append(abyData);
		return cmd.getBytes();
	}

	public static byte[] setCroppingAreaCmd (int iType, int iPosX, int iPosY, int iWidth, int iHeight) {
		ByteArray cmd = new ByteArray(CHK_CMD_FS_g);

		// The count of 6 matches 0x39 plus the five values only if each appended int takes a
		// single byte.
		cmd.append(new byte[] {0x06, 0x00, 0x39});
		cmd.append(iType);
		cmd.append(iPosX);
		cmd.append(iPosY);
		cmd.append(iWidth);
		cmd.append(iHeight);
		return cmd.getBytes();
	}

	public static byte[] setReadAreaCmd (int iPosX, int iPosY, int iWidth, int iHeight) {

		ByteArray cmd = new ByteArray(CHK_CMD_FS_g);

		// The count of 5 matches 0x29 plus the four values only if each appended int takes a
		// single byte.
		cmd.append(new byte[] {0x05, 0x00, 0x29});
		cmd.append(iPosX);
		cmd.append(iPosY);
		cmd.append(iWidth);
		cmd.append(iHeight);
		return cmd.getBytes();
	}

	public static byte[] setupSlipCmd() {
		ByteArray cmd = new ByteArray(CHK_CMD_GS_G);

		cmd.append(new byte[] {0x02, 0x00, 0x54, 0x01});

		return cmd.getBytes();
	}
}
