/*
 * Converts one or two 1-bit-per-dot bitmaps into a series of ESC/POS GS ( L graphics commands, cut
 * into horizontal bands. create picks the band height from the mode and sizes m_baData. sendLoop1
 * then fills one array per full band, and sendLoop2 builds the leftover band. The prefix gathered
 * in create is placed before the first band. The band height and quality flag are instance fields
 * that create sets and both loops read, so one instance should not run two create calls at once.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

//----------------------------------------------------------------------------
/**
 *	This class creates two-color column bitmap commands.
 */
//----------------------------------------------------------------------------
public class ColumnBitmapFor2Color implements JposConst, POSPrinterConst {
	/**
	 * One command array per band; replaced on every create call and returned directly to the
	 * caller.
	 */
	private byte[][] m_baData;
	/**
	 * Rows per band: 128 for mode 1, 64 for modes 2 and 3; any other mode keeps the value from the
	 * previous call, or 128 before the first call.
	 */
	private int m_iHeight;
	/**
	 * True for modes 1 and 2; chooses whether each header carries the byte pair 0x01 0x01 or 0x02
	 * 0x02.
	 */
	private boolean m_bQuality;
	private int m_iOneLineDots;


	//----------------------------------------------------------------------------
	//
	// Function name  : ColumnBitmapFor2Color
	//
	// Description    : Constructor of ColumnBitmapFor2Color.
	//
	// Arguments      : none
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public ColumnBitmapFor2Color() {
		m_baData = new byte[0][0];
		m_iHeight = 128;
		m_bQuality = false;
		m_iOneLineDots = 64;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : create
	//
	// Description    : The command is generated.
	//
	// Arguments      : Bit2Data		:	Binary data of No.2.
	//					Bit3Data		:	Binary data of No.3.
	//					width			:	Horizontal size (not used).
	//					mode			:	1, 2 or 3.
	//
	// Return Value   : Data to transmit.
	// 
	//------------------------------------------------------------------------
	public byte[][] create( byte[][] Bit2Data, byte[][] Bit3Data, int width, int mode ) 
																					throws JposException {
		// Each row byte holds 8 dots, so the width in dots is row bytes times 8; e.g. 50 bytes
		// give 400 dots, split below into xL 144 (stored as byte -112) and xH 1.
		int iBitmapWidth = Bit2Data[0].length * 1 * 8;
		int iBitmapHeight = Bit2Data.length;
		int x = 0;
		int y = 0;
		int xL = iBitmapWidth & 0xff;
		byte xLL;
		if( xL > 127 ) {
			xLL = (byte)( xL - 256 );
		}
		else {
			xLL = (byte)xL;
		}
		int xH = ( iBitmapWidth & 0xff00 ) >> 8;
		byte xHH;
		if( xH > 127 ) {
			xHH = (byte)( xH - 256 );
		}
		else {
			xHH = (byte)xH;
		}

		int sLength = 0;

		int iCount = 0;
		ByteArray arr = new ByteArray();

		// Select Bit image mode.
		if( mode == 1 ) {
			arr.append( new String( "" ) );
			m_iHeight = 128;
			m_bQuality = true;
		}
		else if( mode == 2 ) {
			arr.append( new String( "" ) );
			m_iHeight = 64;
			m_bQuality = true;
		}
		else if( mode == 3 ) {
			arr.append( new String( "" ) );
			m_iHeight = 64;
			m_bQuality = false;
		}

		// Example: 300 rows in mode 1 give 2 full bands of 128 and a remainder of 44, so m_baData
		// gets 3 entries.
		int iLoopCount = iBitmapHeight / m_iHeight;
		int iCoe = iBitmapHeight % m_iHeight;

		if( iCoe == 0 ) {
			m_baData = new byte[iLoopCount][0];
		}
		else {
			m_baData = new byte[iLoopCount + 1][0];
		}

		// Any exception from the loops, such as a second bitmap with fewer rows, is reported as
		// JposException with code 100.
		try {
			sendLoop1( iBitmapWidth, iLoopCount, Bit2Data, Bit3Data, xLL, xHH );

			if( iCoe != 0 ) {
				ByteArray arr2 = new ByteArray();
				// The first color is always written for the remainder; the second only when a
				// second bitmap exists.
				arr2.append( sendLoop2( iBitmapWidth, iLoopCount, iCoe, Bit2Data, xLL, xHH, 0 ) );
				if( Bit3Data != null ) {
					arr2.append( sendLoop2( iBitmapWidth, iLoopCount, iCoe, Bit3Data, xLL, xHH, 1 ) );
				}
				arr2.append( new String( "" ) );
				m_baData[iLoopCount] = arr2.getBytes();
			}
		}
		catch( Exception ex ) {
			throw new JposException( 100 );
		}

		// Puts the bytes collected in arr before the first band so they are sent once, ahead of
		// all image data.
		arr.append( m_baData[0] );
		m_baData[0] = arr.getBytes(); 

		return m_baData;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : sendLoop1
	//
	// Description    : It generates an ESC/POS image command for each full block.
	//
	// Arguments      : x_size		:	Horizontal size.
	//					loop_count	:	Repetitious number.
	//					Bit2Data	:	Color data of No.2.
	//					Bit3Data	:	Color data of No.3.
	//					xll			:	dotsLowByte.
	//					xhh			:	dotsHighByte.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	private void sendLoop1( int x_size, int loop_count, byte[][] Bit2Data, byte[][] Bit3Data, 
																					byte xll, byte xhh ) {
		int g = 0;
		int iFlag = 0;
		byte[] bData = new byte[0];

		// The pL/pH length counts the 10 header bytes after them plus the image bytes; e.g. 400
		// dots in mode 1 give 400*16+10 = 6410, so pL is 10 and pH is 25.
		int bl = x_size * ( m_iHeight / 8 ) + 10;
		int xl = bl % 256;
		int xh = bl / 256;

		byte plL;
		if( xl > 127 ) {
			plL = (byte)( xl - 256 );
		}
		else {
			plL = (byte)xl;
		}
		byte plH;
		if( xh > 127 ) {
			plH = (byte)( xh - 256 );
		}
		else {
			plH = (byte)xh;
		}

		int k;
		k = 2;
		// k is the number of color planes written per band.
		if( null == Bit3Data ) {
			k =1;
		}

		int j;
		int c;
		int startCol;
		int startRow;
		int omitData = 0x00;
		int bufPtr;

		for( j = 0; j < loop_count; ++j ) {
			bData = new byte[0];
			if( ( null != Bit3Data ) && ( 0 != Bit3Data.length ) ) {
				// Per plane there are 15 header bytes plus x_size*(m_iHeight/8) image bytes, then
				// one 7-byte trailer; two planes at 400 dots and 128 rows need 2*(15+6400)+7 =
				// 12837 bytes.
				bData = new byte[ 2 * (7 + 8 + x_size * (m_iHeight / 8)) + 7 ];
			}
			else {
				bData = new byte[7 + 8 + x_size * ( m_iHeight / 8 ) + 7];
			}


			bufPtr = 0;
			for( c = 0; c < k; c++ ) {
				bData[bufPtr++] = 0x1d;
				bData[bufPtr++] = 0x28;
				bData[bufPtr++] = 0x4c;
				bData[bufPtr++] = plL;
				bData[bufPtr++] = plH;
				bData[bufPtr++] = 0x30;
				bData[bufPtr++] = 0x71;
				bData[bufPtr++] = 0x30;
				if( m_bQuality ) {
					bData[bufPtr++] = 0x01;    // Stripe Height
					bData[bufPtr++] = 0x01;    // Number of Stripes
				} 
				else {
					bData[bufPtr++] = 0x02;    // Stripe Height
					bData[bufPtr++] = 0x02;    // Number of Stripes
				}
				// 0x31 marks the plane taken from Bit2Data, 0x32 the plane taken from Bit3Data.
				if( c == 0 ){
					bData[bufPtr++] = 0x31;
				} 
				else {
					bData[bufPtr++] = 0x32;
				}
				bData[bufPtr++] = xll;
				bData[bufPtr++] = xhh;
				// Low byte of the band height; the high byte is zero, which holds because the
				// height is at most 128.
				bData[bufPtr++] = (byte)m_iHeight;
				bData[bufPtr++] = 0x00;

				// Column-major packing: for each dot column, the bit at byte n and mask m is read
				// from every row, and 8 rows are packed per byte with the top row in the most
				// significant bit.
				for( startCol = 0; startCol < x_size; startCol++ ) {
					int n = startCol / 8;
					int m = 1 << ( 7 - startCol % 8 );
					int p = 0 ;
					for( startRow = 0; startRow < m_iHeight; startRow++ ) {
						int startByte = 0;
						if( c == 0 ) {
							startByte = Bit2Data[(j * m_iHeight) + startRow][n] & m;
						}
						else{
							startByte = Bit3Data[(j * m_iHeight) + startRow][n] & m;
						}

						if( 0 != startByte ) {
							p |= 1 << (7 - startRow % 8 );
						}

						// A byte is completed after every eighth row; since full bands are
						// multiples of 8 rows, no partial byte is left over.
						if( startRow % 8 == 7 ) {
							if( p > 127 ) {
								bData[bufPtr++] = (byte)( p - 256 );
							}
							else {
								bData[bufPtr++] = (byte)p;
							}
							p = 0;
							// Rewrite bytes that would form DLE EOT/ENQ/DC4 or FS ( sequences.
							if( bData[bufPtr -1] == 0x10 ) {
								iFlag = 1;
							}
							else if( bData[bufPtr -1] == 0x1c ) {
								iFlag = 2;
							}
							else if( iFlag == 1 ) {
								// Only the byte directly after a 0x10 or 0x1c is checked, and
								// iFlag is then cleared whatever its value; a byte that is itself
								// 0x10 or 0x1c re-arms the flag instead. The flag also carries
								// across column boundaries.
								if( ( bData[bufPtr -1] == 0x04 ) || ( bData[bufPtr -1] == 0x05 ) ) {
									bData[bufPtr -1] = 0x06;
								}
								if( bData[bufPtr -1] == 20 ) {
									bData[bufPtr -1] = 21;
								}
								iFlag = 0;
							}
							else if( iFlag == 2 ){
								if( bData[bufPtr -1] == 40 ) {
									bData[bufPtr -1] = 32;
								}
								iFlag = 0;
							}
						}
					}
				}
			}

			// Closing GS ( L command with function 0x02, sent once per band after all planes.
			bData[bufPtr++] = 0x1d;
			bData[bufPtr++] = 0x28;
			bData[bufPtr++] = 0x4c;
			bData[bufPtr++] = 0x02;
			bData[bufPtr++] = 0x00;
			bData[bufPtr++] = 0x30;
			bData[bufPtr++] = 0x02;

			m_baData[j] = bData;
		}
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : sendLoop2
	//
	// Description    : It generates an ESC/POS image command for the remaining rows.
	//
	// Arguments      : x_size		:	Horizontal size.
	//					loop_count	:	Repetitious number.
	//					y_size		:	Vertical size.
	//					Bit2Data	:	Color data.
	//					xll			:	dotsLowByte.
	//					xhh			:	dotsHighByte.
	//					flag		:	For Str Color.
	//
	// Return Value   : Generated ESC/POS data.
	//
	//----------------------------------------------------------------------------
	private byte[] sendLoop2( int x_size, int loop_count, int y_size, byte[][] Bit2Data, 
														byte xll, byte xhh, int flag ) {
		// Remainder rows round up to whole bytes per column; e.g. 44 rows give 6 bytes per column
		// and a declared height of 48. The buffer holds 15 header bytes plus the image bytes, with
		// room to spare.
		byte[] bData = new byte[x_size * (((y_size + 7) / 8)) + 15];
		int nPos = 0;
		int iFlag = 0;

		int bl = x_size * ((( y_size + 7) / 8)) + 10;
		int xl = bl % 256;
		int xh = bl / 256;

		byte plL;
		if( xl > 127 ) {
			plL = (byte)( xl - 256 );
		}
		else{
			plL = (byte)xl;
		}
		byte plH;
		if( xh > 127 ) {
			plH = (byte)( xh - 256 );
		}
		else {
			plH = (byte)xh;
		}

		int startCol;
		int startRow;

		int p = 0 ;
		nPos = 0;

		bData[nPos++] = 0x1d;
		bData[nPos++] = 0x28;
		bData[nPos++] = 0x4c;
		bData[nPos++] = plL;
		bData[nPos++] = plH;
		bData[nPos++] = 0x30;
		bData[nPos++] = 0x71;
		bData[nPos++] = 0x30;
		if( m_bQuality ) {
			bData[nPos++] = 0x01;					// s Stripe Height
			bData[nPos++] = 0x01;					// Number of Stripes
		}
		else {
			bData[nPos++] = 0x02;					// s Stripe Height
			bData[nPos++] = 0x02;					// Number of Stripes
		}

		// A flag of 0 writes the 0x31 plane marker; any other value writes 0x32.
		if( flag == 0 ) {
			bData[nPos++] = 0x31;
		}
		else {
			bData[nPos++] = 0x32;
		}

		bData[nPos++] = xll;
		bData[nPos++] = xhh;
		bData[nPos++] = (byte)(((y_size + 7) / 8) * 8);
		bData[nPos++] = 0x00;

		for( startCol = 0; startCol < x_size; startCol++ ) {
			int n = startCol / 8;
			int m = 1 << ( 7 - startCol % 8 );
			p = 0 ;
			for( startRow = 0; startRow < y_size; startRow++ ) {
				// Rows are read after the loop_count full bands; e.g. rows 256 to 299 when two
				// 128-row bands come first.
				int idx = (loop_count * m_iHeight) + startRow;
				byte bt = Bit2Data[idx][n];
				int ea = bt & m;
				if( ea != 0 ) {
					p |= 1 << (7 - startRow % 8 );
				}

				// The last row also flushes the byte, so a short final group sits in the high bits
				// with zero low bits.
				if(( startRow % 8 == 7 ) || ( startRow == ( y_size - 1 )) )	{
					if( p > 127 ) {
						bData[nPos++] = (byte)( p - 256 );
					}
					else {
						bData[nPos++] = (byte)p;
					}
					p = 0;
					// Rewrite bytes that would form DLE EOT/ENQ/DC4 or FS ( sequences.
					if( bData[nPos -1] == 0x10 ) {
						iFlag = 1;
					}
					else if( bData[nPos -1] == 0x1c ) {
						iFlag = 2;
					}
					else if( iFlag == 1 ) { 
						if( ( bData[nPos -1] == 0x04 ) || ( bData[nPos -1] == 0x05 ) ) {
							bData[nPos -1] = 0x06;
						}
						if( bData[nPos -1] == 20 ) {
							bData[nPos -1] = 21;
						}
						iFlag = 0;
					}
					else if( iFlag == 2 ) {
						if( bData[nPos -1] == 40 ) {
							bData[nPos -1] = 32;
						}
						iFlag = 0;
					}
				}
			}
		}

		return bData;
	}
}
