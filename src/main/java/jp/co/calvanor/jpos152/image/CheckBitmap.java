/*
 * Loads a GIF, JPEG or BMP image from a local path or URL, optionally rescales it, and packs it
 * into byte tables holding one bit per pixel. check picks a loader by file extension.
 * createBitData grabs the pixels, resizes when a width limit, intensity or unequal resolutions
 * call for it, and passes the grabber to createData. createData walks each row eight pixels per
 * byte and asks checkMono, which in colour or halftone work calls analysis, whether each dot is
 * set. analysis returns extra per-pixel results through m_iColor and m_iBlack and advances
 * m_iCounter, so it must run once per pixel in row order.
 */
package jp.co.calvanor.jpos152.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.RandomAccessFile;
import java.net.URL;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CheckBitmap implements JposConst, EpsonExtendedConst {
	public int	m_iBmpWidth;

	public static int	MONO = 0;
	public static int	HALFTONE = 1;
	public int	m_iBmpHeight;

	RandomAccessFile	m_objRaf;
	byte[]	ma_byteClrTable = new byte[0];
	byte[]	ma_bytebitTable = new byte[0];
	/**
	 * One bit per pixel, rows by ceil(width/8) bytes, leftmost pixel in the most significant bit;
	 * built on every load.
	 */
	public byte[][]	m_maBlackTeble = new byte[0][0];
	/**
	 * Filled from m_iBlack, only in colour or halftone mode.
	 */
	public byte[][]	m_maBlackTeble1 = new byte[0][0];
	/**
	 * Filled from m_iColor, only in colour or halftone mode.
	 */
	public byte[][]	m_maColorTeble = new byte[0][0];
	int	m_iClrTableOffset = 0;
	int	m_iDataOffset = 0;
	int	m_iWidth;
	int	m_iHeight;
	BmpFileHeader	m_objBmpFileHeader;
	BmpInfoHeader	m_objBmpInfoHeader;
	int	m_iFileSize = 0;
	int	m_iMode = 0;
	/**
	 * Per-pixel output of analysis, read by createData right after each checkMono call.
	 */
	int	m_iColor = 0;
	int	m_iBlack = 0;
	/**
	 * Pixel counter for colour filters 1 and 2; createData resets it at each row start.
	 */
	int	m_iCounter = 0;
	boolean	m_bMode = false;
	boolean	m_bRotate180 = false;

	public 	boolean	m_bLQ = false;
	/**
	 * Zero with m_bMode false selects the plain mono path; otherwise 0xff targets blue, 0xff00
	 * green and any other value red, or an exact RGB match when m_bMode is false.
	 */
	public 	int	m_iColorMode = 0;
	public 	int	m_iColor1Threshold = 0;
	public 	int	m_iColor2Threshold = 0;
	public 	int	m_iColorFilter = 0;
	public int	m_iBitmapPrintingType = 0;

	// 8x8 threshold matrix used for halftoning
	int	m_iStandardData[][] =
							 { {      0, 128000,  32000,	160000,   8000,	136000,  40000, 168000},
								 { 192000,  64000, 224000,	 96000, 200000,	 72000, 232000, 104000},
								 {  48000, 176000,  16000,	144000,  56000,	184000,  24000, 152000},
								 { 240000, 112000, 208000,	 80000, 248000,	120000, 216000,  88000},
								 {  12000, 140000,  44000,	172000,   4000,	132000,  36000, 164000},
								 { 204000,  76000, 236000,	108000, 196000,	 68000, 228000, 100000},
								 {  60000, 188000,  28000,	156000,  52000,	180000,  20000, 148000},
								 { 252000, 124000, 220000,	 92000, 244000,	116000, 212000,  84000} };

	/**
	 * The proxy is applied only when server and port are both non-empty; the port is parsed as an
	 * integer.
	 */
	public	 String	m_strProxyServer = "";
	public	 String	m_strProxyPort= "";
	public	 String	m_strUserName= "";
	public	 String	m_strPassword= "";

	/* スムージングフラグ */
	protected boolean m_bSmooth = true;

	/**
	 * Defaults to SCALE_SMOOTH when resizing.
	 */
	public CheckBitmap()	{
		m_bSmooth = true;
	}
	/**
	 * False makes resizing use SCALE_DEFAULT instead of SCALE_SMOOTH.
	 */
	public CheckBitmap(boolean bSmooth) {
		m_bSmooth = bSmooth;
	}

	////////////////////////////////////////////////
	// private int analysis(int argc, int argr, int argb, int argg, int iSmooth)
	//	
	//	TYPE		:	FUNCITON
	//	Description	:	Color Analysis
	//	PARAMETERS	:	[in/out]	variable		:	value
	//					[in]		int argc		:	RGB color
	//					[in]		int argr		:	Red
	//					[in]		int argb		:	Blue
	//					[in]		int argg		:	Green
	//					[in]		int iSmooth		:	Threshold
	//	COMMENT		:	Returns the black dot; sets m_iColor and m_iBlack
	///////////////////////////////////////////////

	private int analysis(int argc, int argr, int argb, int argg, int iSmooth) {
		int	iRet = 0;

		int	tmp1 = 0;
		int	tmp2 = 0;
		int	tmp3 = 0;
		int	ivalr = 0;
		int	ivalg = 0;
		int	ivalb = 0;
		// Grey is luminance scaled by 1000 (weights 299, 587 and 114 sum to 1000), so white gives
		// 255000, the same scale as the threshold matrix and the channel values below.
		int	iGreyVal =	( ((argr)*299) + ((argg)*587) + ((argb)*114) );

		ivalr = argr*1000;
		ivalg = argg*1000;
		ivalb = argb*1000;

		// 白黒判定値値
		if (iGreyVal < ((iSmooth)-m_iColor1Threshold)) {
			// The main dot is set when grey falls below the pixel threshold lowered by
			// m_iColor1Threshold, e.g. grey 100000 against 128000 with offset 0 sets it.
			iRet = 1;
		}
		else {
			iRet = 0;
		}

		// 色判定値
		tmp1 = (iSmooth)-m_iColor2Threshold;
		// In m_bMode a pixel counts as colour when both non-target channels are under the
		// threshold less m_iColor2Threshold; tmp2 records that the target channel is also above
		// it.
		if (m_bMode) {
			switch(m_iColorMode) {
			case 0xff:
				if ((ivalr < tmp1) && (ivalg < tmp1)) {
					m_iColor = 1;
				}
				else {
					m_iColor = 0;
				}
				if ((ivalb > tmp1) && (m_iColor == 1)) {
					tmp2 = 1;
				}
				break;
			case 0xff00:
				if ((ivalb < tmp1) && (ivalr < tmp1)) {
					m_iColor = 1;
				}
				else {
					m_iColor = 0;
				}
				if ((ivalg > tmp1) && (m_iColor == 1)) {
					tmp2 = 1;
				}
				break;
			default:
				if ((ivalg < tmp1) && (ivalb < tmp1)) {
					m_iColor = 1;
				}
				else {
					m_iColor = 0;
				}
				if ((ivalr > tmp1) && (m_iColor == 1)) {
					tmp2 = 1;
				}
				break;
			} // switch end

			// Filter 3 keeps colour only when the target channel itself passed the threshold.
			if (m_iColorFilter == 3) {
				if (tmp2 == 0) {
					m_iColor = 0;
				}
			}
		}
		else {
			// Without m_bMode, colour means an exact 24-bit match with m_iColorMode.
			if (m_iColorMode == argc) {
				m_iColor = 1;
			}
			else {
				m_iColor = 0;
			}
		}

		// 白黒2判定
		if (m_bMode) {
			// The second black flag needs all three channels and grey under the threshold, and no
			// strong target channel.
			tmp1 = (iSmooth)-m_iColor1Threshold;
			if ((ivalg < tmp1) && (ivalb < tmp1) && (ivalr < tmp1)) {
				if ( (iGreyVal < tmp1) && (tmp2 == 0)){
					m_iBlack = 1;
				}
				else {
					m_iBlack = 0;
				}
			}
			else {
				m_iBlack = 0;
			}
		}
		else {
			// Without m_bMode only pure black 0x000000 counts.
			if ((ivalg == 0) && (ivalb == 0) && (ivalr == 0)) {
				m_iBlack = 1;
			}
			else {
				m_iBlack = 0;
			}
		}

		// Filters 1 and 2 work in pixel pairs: counter values 0 and 1 mod 4 clear the main dot and
		// colour, leaving m_iBlack; values 2 and 3 clear m_iBlack. E.g. counter 5 gives 1, so that
		// pixel can print only as black.
		switch(m_iColorFilter) {
		case 1:
		case 2:
			tmp3 = m_iCounter % 4;
			if ((tmp3 == 1) || (tmp3 == 0)) {
				iRet = 0;
				m_iColor = 0;
			}
			else {
				m_iBlack = 0;
			}
			m_iCounter++;
			break;
		default:
			break;
		}
		return(iRet);
	}

	/**
	 * Same as the full form with 180-degree rotation off.
	 */
	public void   check(
		String file,
		int	maxWidth,
		int iIntensity,
		int iDivide,
		boolean bMode,
		int	m_iVerticalResolution,
		int	m_iHorizontalResolution)
		throws	JposException {
		check(file, maxWidth, iIntensity, iDivide, bMode, m_iVerticalResolution, m_iHorizontalResolution, false);
	}
	public void   check(
		String file,			// bitmap file
		int maxWidth,				// maximum width of bitmap
		int iIntensity,
		int iDivide,
		boolean bMode,
		int	m_iVerticalResolution,
		int	m_iHorizontalResolution,
		boolean bRotate180)
		throws	JposException {
		String	s1 = null;
		Image	image = null;

		m_bMode = bMode;
		m_bRotate180 = bRotate180;
		s1 = System.getProperty("file.separator");
		// Where the separator is '/', backslashes become slashes; elsewhere slashes become
		// backslashes unless the name starts with an http or ftp prefix.
		if (s1.equals("/")) file = file.replace('\\', '/');
		else {
			if (file.startsWith("http://") || file.startsWith("HTTP://") || file.startsWith("ftp://") || file.startsWith("FTP://")) {}
			else file = file.replace('/', '\\');
		}

		// Extensions are matched case-insensitively; a name shorter than a suffix gives a negative
		// offset, for which startsWith returns false.
		s1 = file.toLowerCase();
		int	i = s1.length();

		if ( s1.startsWith(".gif", i-4) || s1.startsWith(".jpeg", i-5) || s1.startsWith(".jpg", i-4) )
		{
			try {

				// Proxy properties are set only for http and ftp URLs with server and port given.
				// Any exception in this block becomes JPOS_E_NOEXIST.
				if (s1.startsWith("http:") || s1.startsWith("ftp:") || s1.startsWith("file:") )	{
					URL	url = new URL(file);
					if (m_strProxyServer!=null &&
						!m_strProxyServer.equals("") &&
						m_strProxyPort!=null &&
						!m_strProxyPort.equals("")
						&&	!s1.startsWith("file:")
					){
						BmpImageLoader objBmpImageLoader = new BmpImageLoader();
						objBmpImageLoader.setProxySettings(
							m_strProxyServer, Integer.parseInt(m_strProxyPort),m_strUserName,m_strPassword);
	 					objBmpImageLoader.FormProxyProperties(url);
					}
					image = Toolkit.getDefaultToolkit().getImage(url);
				}
				else{
				 	image = Toolkit.getDefaultToolkit().getImage(file);
				}
			}
			catch(Exception e) {
				throw JposExceptionEx.getObject(JPOS_E_NOEXIST);
			}
		}
		else if (s1.startsWith(".bmp", i-4)){
			// A JposException from BmpImageLoader passes through unchanged; other exceptions
			// become JPOS_E_NOEXIST.
			BmpImageLoader objBmpImageLoader = new BmpImageLoader();
			if (m_strProxyServer!=null &&
				!m_strProxyServer.equals("") &&
				m_strProxyPort!=null &&
				!m_strProxyPort.equals("")
			){
				objBmpImageLoader.setProxySettings(m_strProxyServer, Integer.parseInt(m_strProxyPort),m_strUserName,m_strPassword);
			}
			try {
				image = objBmpImageLoader.getImage(file);
			}
			catch (JposException e) {
				throw e;
			}
			catch(Exception e) {
				throw JposExceptionEx.getObject(JPOS_E_NOEXIST);
			}
		}
		else throw JposExceptionEx.getObject(JPOS_E_EXTENDED,POSPrinterConst.JPOS_EPTR_BADFORMAT);

		try {
			createBitData(image, maxWidth, iIntensity, iDivide, m_iVerticalResolution, m_iHorizontalResolution);
		} catch (JposException e) {
			image = null;
			throw e;
		}
	}

	////////////////////////////////////////////////
	// private int checkMono(int iColor, int iS)
	//	
	//	TYPE		:	FUNCITON
	//	Description	:	Dot Check
	//	PARAMETERS	:	[in/out]	variable		:	value
	//					[in]		int iColor		:	RGB color
	//					[in]		int iS			:	Threshold
	//	COMMENT		:	
	///////////////////////////////////////////////
	private int checkMono(int iColor, int iS) {
		// Unpacks blue, green and red from the default ARGB int; alpha is ignored.
		int	b = iColor & 255;
		int	g = (iColor & 65280) >> 8;
		int	r = (iColor & 16711680) >> 16;
		int	iRet = 0;

		if (m_bMode || (m_iColorMode != 0) ) {
			// The channels are passed as r, b, g because analysis declares red, blue, green in
			// that order.
			iRet = analysis(iColor&0xffffff, r, b, g, iS);
		}
		else {
			// Weights 1, 6 and 3 sum to 10, so the dot is set when the weighted mean is below 128:
			// grey 127 gives 1270 (set), 128 gives 1280 (not set). iS is unused here.
			if ((b + (g*6) + (r*3)) < 640*2) iRet = 1;
			else iRet = 0;
		}
		return(iRet);
	}

	////////////////////////////////////////////////
	// private void createBitData(Image image, int maxWidth, int iIntensity, int iDivide, int	m_iVerticalResolution, int	m_iHorizontalResolution)
	//	
	//	TYPE		:	FUNCITON
	//	Description	:	Converting bits
	//	PARAMETERS	:	[in/out]	variable					:	value
	//					[in]		Image image					:	Image
	//					[in]		int maxWidth				:	The maximum of width
	//					[in]		int	iIntensity				:	-
	//					[in]		int iDivide					:	-
	//					[in]		m_iVerticalResolution		:	Vertical Resolution
	//					[in]		m_iHorizontalResolution		:	Horizontal Resolution
	//	COMMENT		:	
	///////////////////////////////////////////////
	private void createBitData(Image image, int maxWidth, int	iIntensity, int iDivide, int	m_iVerticalResolution, int	m_iHorizontalResolution) throws JposException{
		PixelGrabber	pg = null;

		try {
			// Width and height of -1 grab the whole image; true forces default RGB ints, which
			// checkMono expects.
			pg = new PixelGrabber(image, 0, 0, -1, -1, true);
			pg.grabPixels();
			int	w = pg.getWidth();
			int	h = pg.getHeight();

			if (w <= 0 || h <= 0) {
				pg = null;
				throw JposExceptionEx.getObject(JPOS_E_EXTENDED,POSPrinterConst.JPOS_EPTR_BADFORMAT);
			}
		}
		catch(Exception e)	{
			pg = null;
			throw JposExceptionEx.getObject(JPOS_E_NOEXIST);
		}
		// Without a width limit, intensity or resolution difference, the first grab is packed as
		// is.
		if (maxWidth > 0 || iIntensity > 1 || m_iVerticalResolution != m_iHorizontalResolution)
		{
			int w = pg.getWidth();
			int h = pg.getHeight();

			// Height scales by horizontal over vertical resolution; the long keeps h*res*100000
			// from overflowing. E.g. h 100, horizontal 180, vertical 360 gives 50.
			if (m_iVerticalResolution != m_iHorizontalResolution) {
				h = (int)((long)h*m_iHorizontalResolution*100000
					/ (m_iVerticalResolution*100000));
			}

			if (maxWidth > 0) {
				// w1 is the width ratio times 10000: w 400 with maxWidth 200 gives 5000, and h 200
				// with intensity 1 and divide 1 becomes 100.
				int	w1 = maxWidth*10000 / w;
				w = maxWidth;
				h = h*w1*iIntensity / (10000*iDivide);
				if (h == 0) h = 1;
			}
			else {
				// Width is multiplied and divided by iIntensity, so it keeps its value; height
				// scales by iIntensity/iDivide, e.g. 100 with 2 and 1 becomes 200.
				w = w*iIntensity;
				h = h*iIntensity;
				w /= iIntensity;
				h /= iDivide;

				if (w == 0) w = 1;
				if (h == 0) h = 1;
			}

			// Scaling happens only when the target size differs from the grabbed one.
			if (w != pg.getWidth() || h != pg.getHeight()) {
				pg = null;

				if(m_bSmooth == true){
					image = image.getScaledInstance(w,h,Image.SCALE_SMOOTH);
				}
				else{
					image = image.getScaledInstance(w,h,Image.SCALE_DEFAULT);
				}
			}

			// A failed re-grab is reported as JPOS_E_ILLEGAL.
			pg = new PixelGrabber(image, 0, 0, -1, -1, true);
			try
			{
				pg.grabPixels();
			}
			catch (Exception e)
			{
				pg = null;

				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This file was not read.");
			}
		}

		try {
			// Any failure while packing is reported as JPOS_E_NOEXIST.
			createData(pg);
		}
		catch(Exception  e)	{
			pg = null;
			throw JposExceptionEx.getObject(JPOS_E_NOEXIST);
		}
		pg = null;
	}

	////////////////////////////////////////////////
	// private void createData(PixelGrabber	pg)
	//	
	//	TYPE		:	FUNCITON
	//	Description	:	Making data
	//	PARAMETERS	:	[in/out]	variable	:	value
	//					[in]		PixelGrabber:	-
	//	COMMENT		:	
	///////////////////////////////////////////////
	private void createData(PixelGrabber	pg) {
		m_iBmpWidth = pg.getWidth();
		m_iBmpHeight = pg.getHeight();

		int[] a_i_iPixel = (int[])pg.getPixels();
		// Reversing the row-major array rotates the image 180 degrees: the last pixel of the last
		// row becomes the first pixel of the first row.
		if ( m_bRotate180 ) {
			int[] ia_NewPixel = new int[a_i_iPixel.length];
			for (int i = 0; i < a_i_iPixel.length; i++) {
				ia_NewPixel[ia_NewPixel.length -i-1] = a_i_iPixel[i];
			}
			a_i_iPixel = ia_NewPixel;
			ia_NewPixel = null;
		}
		int	a = 0;
		int	b = 0;

		// Bytes per row are width/8 rounded up: width 203 gives 26, and the last byte holds three
		// pixels in its high bits.
		m_iWidth = (m_iBmpWidth % 8 == 0 ? 0 : 1);
		m_iWidth = m_iBmpWidth / 8 + m_iWidth;
		m_iHeight = m_iBmpHeight;
		m_maBlackTeble = new byte[m_iHeight][m_iWidth];

		int s1 = 0;
		int	tmp1 = 0;

		// monochrome: only the black table is built
		if (!m_bMode && (m_iColorMode == 0) )
		{
			for (a = 0; a < m_iHeight; a++) {
				for (b = 0; b < m_iWidth; b++) {
					int	x = 0;
					int	y = 0;
					for (y = 0; y < 8; y++) {
						if (y + b*8 < m_iBmpWidth) {
							// The first pixel of each group of eight goes to bit 7.
							s1 = checkMono(a_i_iPixel[a*m_iBmpWidth + y + b * 8], 0);
							tmp1 = s1 << 7 - y;
							x |= tmp1;
						}
						else break;
					}

					// Subtracting 256 yields the same byte as a plain cast, e.g. 255 is stored as
					// -1.
					if (x > 127) m_maBlackTeble[a][b] = (byte)(x-256);
					else m_maBlackTeble[a][b] = (byte)x;
				}
			}
			// The mono path leaves the black1 and colour tables as they were.
			return;
		}

		m_maBlackTeble1 = new byte[m_iHeight][m_iWidth];
		m_maColorTeble = new byte[m_iHeight][m_iWidth];

		for (a = 0; a < m_iHeight; a++) {
			// Filter 1 starts odd rows at counter 1 and filter 2 at counter 2, so the black and
			// colour pairs shift on alternate rows; filter 2 gives a checkerboard of two-pixel
			// blocks.
			if (m_iColorFilter == 1) {
				m_iCounter = a % 2;
			}
			else {
				m_iCounter = a % 2 * 2;
			}
			for (b = 0; b < m_iWidth; b++) {
				int	x = 0;
				int	c = 0;
				int	d = 0;
				int	y = 0;
				for (y = 0; y < 8; y++) {
					if (y + b*8 < m_iBmpWidth) {
						// Since the pixel column is b*8+y, y equals column mod 8, so each pixel
						// gets an ordered-dither threshold from the 8x8 matrix by row mod 8 and
						// column mod 8.
						s1 = checkMono(a_i_iPixel[a*m_iBmpWidth + y + b * 8], m_iStandardData[a%8][y]);
						tmp1 = s1 << 7 - y;
						x |= tmp1;
						// m_iColor and m_iBlack are read at once because the next checkMono call
						// overwrites them.
						c |= m_iColor << 7 - y;
						d |= m_iBlack << 7 - y;
					}
					else break;
				}

				if (x > 127) m_maBlackTeble[a][b] = (byte)(x-256);
				else m_maBlackTeble[a][b] = (byte)x;

				if (c > 127) m_maColorTeble[a][b] = (byte)(c-256);
				else m_maColorTeble[a][b] = (byte)c;

				if (d > 127) m_maBlackTeble1[a][b] = (byte)(d-256);
				else m_maBlackTeble1[a][b] = (byte)d;
			}
		}
	}

}
