/*
 * Stand-in device: a serial barcode scanner on one end of a pseudo-terminal pair. See the class comment.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for a serial barcode scanner (the BCH5442 and ZE-84 models that the services in
 * jp.co.calvanor.jpos152.scan read). It writes barcodes to one end of a pseudo-terminal pair as
 * the scanner frames them: [Head] [symbology ID] [2-digit length] data Term. It decodes nothing.
 * <p>
 * Usage: java standin.ScannerStandIn PTY ARG...<br>
 * The arguments are taken in order; an option changes the framing of the barcodes after it.
 * <ul>
 * <li>--head 0xNN | none : header byte (default none)</li>
 * <li>--term 0xNN[,0xNN] | none : terminator (default 0x0D)</li>
 * <li>--len | --nolen : 2-digit data length after the symbology ID (default off)</li>
 * <li>--delay MS : pause after each frame (default 200)</li>
 * <li>ID:DATA : one barcode, for example A:4901234567894</li>
 * </ul>
 */
public class ScannerStandIn {
	/** Header byte, or -1 for none. */
	private int m_iHead = -1;
	/** Terminator bytes. */
	private byte[] ma_byTerm = { 0x0D };
	/** Whether a 2-digit length follows the symbology ID. */
	private boolean m_bLength = false;
	/** Pause after each frame in ms. */
	private long m_lDelay = 200;

	public static void main(String[] args) throws Exception {
		OutputStream out = new FileOutputStream(args[0]);
		try {
			new ScannerStandIn().send(out, args, 1);
		} finally {
			out.close();
		}
	}

	/**
	 * Works through args from iStart: options set the framing, every other argument is sent as
	 * one frame.
	 */
	public void send(OutputStream out, String[] args, int iStart) throws IOException, InterruptedException {
		for (int i = iStart; i < args.length; i++) {
			String str = args[i];
			if (str.equals("--head")) {
				byte[] by = parseBytes(args[++i]);
				m_iHead = by.length == 0 ? -1 : by[0] & 0xFF;
			} else if (str.equals("--term")) {
				ma_byTerm = parseBytes(args[++i]);
			} else if (str.equals("--len")) {
				m_bLength = true;
			} else if (str.equals("--nolen")) {
				m_bLength = false;
			} else if (str.equals("--delay")) {
				m_lDelay = Long.parseLong(args[++i]);
			} else {
				byte[] frame = frame(str);
				out.write(frame);
				out.flush();
				System.out.println("sent " + frame.length + " bytes: " + show(frame));
				Thread.sleep(m_lDelay);
			}
		}
	}

	/**
	 * Frames "ID:DATA" with the current settings.
	 */
	public byte[] frame(String strBarcode) {
		int iColon = strBarcode.indexOf(':');
		String strData = strBarcode.substring(iColon + 1);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (m_iHead >= 0) {
			buf.write(m_iHead);
		}
		write(buf, strBarcode.substring(0, iColon));
		if (m_bLength) {
			write(buf, String.valueOf(100 + strData.length() % 100).substring(1));
		}
		write(buf, strData);
		buf.write(ma_byTerm, 0, ma_byTerm.length);
		return buf.toByteArray();
	}

	private static void write(ByteArrayOutputStream buf, String str) {
		for (int i = 0; i < str.length(); i++) {
			buf.write(str.charAt(i));
		}
	}

	/**
	 * "0x0D" or "0x02,0x0D" to bytes; "none" to no bytes.
	 */
	private static byte[] parseBytes(String str) {
		if (str.equals("none")) {
			return new byte[0];
		}
		String[] astr = str.split("[, ]");
		byte[] by = new byte[astr.length];
		for (int i = 0; i < astr.length; i++) {
			by[i] = (byte) Integer.parseInt(astr[i].substring(2), 16);
		}
		return by;
	}

	/**
	 * Printable text with control bytes as &lt;XX&gt;.
	 */
	static String show(byte[] by) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < by.length; i++) {
			int c = by[i] & 0xFF;
			if (c >= 0x20 && c < 0x7F) {
				sb.append((char) c);
			} else {
				sb.append('<').append(Integer.toHexString(0x100 + c).substring(1).toUpperCase()).append('>');
			}
		}
		return sb.toString();
	}
}
