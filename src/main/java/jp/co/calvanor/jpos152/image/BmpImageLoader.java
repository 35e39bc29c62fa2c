package jp.co.calvanor.jpos152.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

//*******************************************************************************
/**
 *  Reads an uncompressed BMP file (1, 4, 8, 24 or 32 bits per pixel) from a file, a URL or a
 *  stream into an Image. A URL is read through the proxy set with setProxySettings.
 */
//*******************************************************************************
public class BmpImageLoader implements JposConst {

//*******************************************************************************
//      Data
//*******************************************************************************
	String	m_strProxyHost = "";
	int		m_iProxyPort = 0;
	String	m_strUserName = "";
	String	m_strPassword = "";

//*******************************************************************************
//      Public Method
//*******************************************************************************
	public BmpImageLoader() {
	}

	/**
	 *  Keeps the proxy used for http and ftp URLs. An empty user name means no authentication.
	 */
	public void setProxySettings(String strHost, int iPort, String strUser, String strPassword) {
		m_strProxyHost = strHost;
		m_iProxyPort = iPort;
		m_strUserName = strUser;
		m_strPassword = strPassword;
	}

	/**
	 *  Applies the proxy settings to the protocol of the URL: the proxyHost and proxyPort system
	 *  properties, and the user name and password as the default authenticator.
	 */
	public void FormProxyProperties(URL url) {
		String	strProtocol = url.getProtocol().toLowerCase();
		// These properties and the default authenticator apply JVM-wide to every later connection
		// of that protocol.
		System.setProperty(strProtocol + ".proxyHost", m_strProxyHost);
		System.setProperty(strProtocol + ".proxyPort", String.valueOf(m_iProxyPort));
		// Without a user name, the previous default authenticator stays in place.
		if (m_strUserName != null && !m_strUserName.equals("")) {
			final PasswordAuthentication	auth = new PasswordAuthentication(m_strUserName,
				(m_strPassword == null ? "" : m_strPassword).toCharArray());
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return auth;
				}
			});
		}
	}

	/**
	 *  Reads the BMP named by a local path or by an http, ftp or file URL. A file that cannot be
	 *  opened or read gives JPOS_E_NOEXIST, one that is no readable BMP JPOS_EPTR_BADFORMAT.
	 */
	public Image getImage(String strFile) throws JposException {
		String	s1 = strFile.toLowerCase();
		InputStream	in = null;
		try {
			if (s1.startsWith("http:") || s1.startsWith("ftp:") || s1.startsWith("file:")) {
				URL	url = new URL(strFile);
				// file: URLs never go through the proxy.
				if (m_strProxyHost != null && !m_strProxyHost.equals("") && !s1.startsWith("file:")) {
					FormProxyProperties(url);
				}
				in = url.openStream();
			}
			else {
				in = new FileInputStream(strFile);
			}
			// JposException from decoding passes through; only an IOException becomes
			// JPOS_E_NOEXIST.
			return getImage(in);
		}
		catch (IOException e) {
			throw JposExceptionEx.getObject(JPOS_E_NOEXIST);
		}
		finally {
			try {
				if (in != null) in.close();
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 *  Reads a BMP from the stream into an Image. The stream is read to its end and not closed.
	 */
	public Image getImage(InputStream in) throws JposException, IOException {
		ByteArrayOutputStream	bs = new ByteArrayOutputStream();
		byte[]	abyBuf = new byte[8192];
		int		iLen;
		// The whole file is buffered because headers, table and pixels are read at absolute
		// offsets.
		while ((iLen = in.read(abyBuf)) > 0) {
			bs.write(abyBuf, 0, iLen);
		}
		BmpHeader	header = new BmpHeader();
		try {
			decode(bs.toByteArray(), header);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// the file ends before its header or pixel data does
			throw JposExceptionEx.getObject(JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
		}
		BmpInfoHeader	info = header.bmpH2;
		// A negative height marks top-down rows; its absolute value is the row count.
		int	iHeight = Math.abs(info.biHeight);
		return Toolkit.getDefaultToolkit().createImage(
			new MemoryImageSource(info.biWidth, iHeight, info.colorModel, info.pix, 0, info.biWidth));
	}

//*******************************************************************************
//      Private Method
//*******************************************************************************
	/**
	 *  Fills both headers from the file bytes, then the color model and the pixels (top row
	 *  first) of the info header.
	 */
	private void decode(byte[] aby, BmpHeader header) throws JposException {
		BmpFileHeader	file = header.bmpH1;
		BmpInfoHeader	info = header.bmpH2;

		// Little-endian fields: the file header is 14 bytes and the info header starts at offset
		// 14.
		file.bfType = (short)getShort(aby, 0);
		file.bfSize = getInt(aby, 2);
		file.breserved1 = (short)getShort(aby, 6);
		file.breserved2 = (short)getShort(aby, 8);
		file.bfOffsetBits = getInt(aby, 10);

		info.biSize = getInt(aby, 14);
		info.biWidth = getInt(aby, 18);
		info.biHeight = getInt(aby, 22);
		info.biPlanes = (short)getShort(aby, 26);
		info.biBitcount = (short)getShort(aby, 28);
		info.biCompression = getInt(aby, 30);
		info.biSizeImage = getInt(aby, 34);
		info.biXPelsPerMeter = getInt(aby, 38);
		info.biYPelsPerMeter = getInt(aby, 42);
		info.biColorsUsed = getInt(aby, 46);
		info.biColorsImp = getInt(aby, 50);

		int	iBits = info.biBitcount;
		// 'BM', a Windows info header, no compression and a supported depth
		if (file.bfType != 0x4D42 || info.biSize < 40 || info.biCompression != 0 || info.biWidth <= 0 || info.biHeight == 0
			|| (iBits != 1 && iBits != 4 && iBits != 8 && iBits != 24 && iBits != 32)) {
			throw JposExceptionEx.getObject(JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
		}

		int	iWidth = info.biWidth;
		int	iHeight = Math.abs(info.biHeight);
		if (iBits <= 8) {
			// the color table follows the info header, 4 bytes (blue, green, red, 0) per entry
			int	iColors = (info.biColorsUsed == 0 ? 1 << iBits : info.biColorsUsed);
			byte[]	abyR = new byte[iColors];
			byte[]	abyG = new byte[iColors];
			byte[]	abyB = new byte[iColors];
			// The table follows the file header and the info header of biSize bytes: 14 + 40 = 54
			// for the common header.
			int	iPos = 14 + info.biSize;
			for (int i = 0; i < iColors; i++, iPos += 4) {
				abyB[i] = aby[iPos];
				abyG[i] = aby[iPos + 1];
				abyR[i] = aby[iPos + 2];
			}
			info.colorModel = new IndexColorModel(8, iColors, abyR, abyG, abyB);
		}
		else {
			info.colorModel = ColorModel.getRGBdefault();
		}

		// each row is padded to a multiple of 4 bytes; a positive height stores the bottom row first
		int	iStride = (iWidth * iBits + 31) / 32 * 4;
		info.pix = new int[iWidth * iHeight];
		for (int y = 0; y < iHeight; y++) {
			// bfOffsetBits is where the pixel data starts.
			int	iRow = file.bfOffsetBits + (info.biHeight > 0 ? iHeight - 1 - y : y) * iStride;
			for (int x = 0; x < iWidth; x++) {
				int	iPix;
				if (iBits <= 8) {
					int	iBit = x * iBits;
					// The leftmost pixel sits in the high bits, e.g. 4 bits at x = 1 gives iBit 4
					// and shift 8 - 4 - 4 = 0, the low nibble.
					iPix = ((aby[iRow + iBit / 8] & 0xff) >> (8 - iBits - iBit % 8)) & ((1 << iBits) - 1);
				}
				else {
					int	i = iRow + x * iBits / 8;
					// Bytes are stored blue, green, red; at 32 bits the fourth byte is skipped and
					// alpha is forced opaque.
					iPix = 0xff000000 | (aby[i + 2] & 0xff) << 16 | (aby[i + 1] & 0xff) << 8 | (aby[i] & 0xff);
				}
				info.pix[y * iWidth + x] = iPix;
			}
		}
	}

	private int getShort(byte[] aby, int iPos) {
		return (aby[iPos] & 0xff) | (aby[iPos + 1] & 0xff) << 8;
	}

	private int getInt(byte[] aby, int iPos) {
		// The high half shifted by 16 fills the sign bit, so a stored negative value, such as a
		// top-down height, reads back negative.
		return getShort(aby, iPos) | getShort(aby, iPos + 2) << 16;
	}
}
