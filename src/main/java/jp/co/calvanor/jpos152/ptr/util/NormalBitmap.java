package jp.co.calvanor.jpos152.ptr.util;

/**
 * <p>Generate normal bit image data.</p>
 */
public class NormalBitmap
{
	/**
	 * <p>bit image data</p>
	 */
	byte[][]		data	=	new byte[0][0];

	/**
	 * dots per a line
	 */
	private int		m_iOneLineDots	=	0;

	/**
	 * <p>Normal bit image data is created.</p>
	 * @param 	bitmap		Bitmap data
	 * @param 	width 		Bitmap width.
	 * @param 	height 		Bitmap height.
	 * @param 	method 		Bitmap drawing method.
	 * @return bit image command data per line
	 */
	public byte[][] create(byte[][] bitmap, int width, int height, int method)
	{
		int bit_img_mode = 0;
		// An unknown method leaves m_iOneLineDots at its earlier value, 0 on a fresh object, and
		// the division below then throws.
		switch (method)
		{
			// 8 dots per line, mode 0x00
			case 1:
			case 5:
				bit_img_mode	= (byte)0x00;
				m_iOneLineDots	=	8;
				break;

			// 24 dots per line, mode 0x20
			case 3:
				bit_img_mode	= (byte)0x20;
				m_iOneLineDots		= 24;
				break;

			// 24 dots per line, mode 0x21
			case 2:
			case 6:
				bit_img_mode	= (byte)0x21;
				m_iOneLineDots	= 24;
				break;

			// 48 dots per line, mode 0x51
			case 4:
				bit_img_mode	= (byte)0x51;
				m_iOneLineDots	= 48;
				break;
		}

		int	line_bytes = this.m_iOneLineDots/8;				// 1line bytes
		int div   = height/this.m_iOneLineDots;
		int mod   = height%this.m_iOneLineDots;
		// Example: height 50 with 24-dot lines gives 2 full lines plus 1 partial, so 3 lines.
		int lines = (( mod	== 0 )? (div): (div + 1));		// total line

		byte	nL = 0;
		byte	nH = 0;
		int		mSl = width & 0x00FF;

		if (mSl > 127) {
			nL = (byte)(mSl - 256);
		}
		else {
			nL = (byte)(mSl);
		}
		int		mSh = (width & 0xFF00) >> 8;
		if (mSh > 127) {
			nH = (byte)(mSh - 256);
		}
		else {
			nH = (byte)(mSh);
		}
		// 0x1b, 0x2a, m(mode), (byte)(width & 0x00ff), (byte)((width & 0xff00) >> 8)
		this.data = new byte[lines][width*line_bytes + 5];	// line, width * line bytes + 5 command bytes

		int		tmp		=	0;
		int		j		=	0;
		int		x_cnt	=	0;
		int		y_cnt	=	0;
		int		k		=	0;
		int		bit		=	0;

		int		b_tmp	=	1;
		int[]	lines_b	=	new int[this.m_iOneLineDots];
		int		escape	=	0x00;

		for (int line_cnt = 0; line_cnt < lines ; line_cnt++ )
		{
			j = 0 ;
			// command set
			this.data[line_cnt][j++] = (byte)0x1B ;						// ESC
			this.data[line_cnt][j++] = (byte)0x2a ;						// '*'
			this.data[line_cnt][j++] = (byte)bit_img_mode;				// mode
			this.data[line_cnt][j++] = nL;
			this.data[line_cnt][j++] = nH;

			// bitmap data
			for (x_cnt = 0; x_cnt < width; x_cnt++)
			{
				tmp   = 0;
				// Each input row holds one bit per pixel, most significant bit first; k and bit
				// locate pixel x_cnt.
				k     = x_cnt/8;							// 1 line (X) bytes
				bit   = 1 << (7 - x_cnt%8);

				for (b_tmp = 0 ; b_tmp < this.m_iOneLineDots ; b_tmp ++)
				{
					lines_b[b_tmp] = 0 ;
				}

				// 1 bit set
				for (y_cnt = 0; (y_cnt < this.m_iOneLineDots ) && (y_cnt < (height - (line_cnt * this.m_iOneLineDots)));	y_cnt++)
				{
					// Rows are stored reversed so the top row ends up in the most significant bit
					// of the first byte of the column.
					lines_b[this.m_iOneLineDots - 1 - y_cnt] = bitmap[(line_cnt * this.m_iOneLineDots) + y_cnt][k];
				}

				// 8 bit 1 byte
				for (b_tmp = line_bytes - 1 ; b_tmp >= 0 ; b_tmp--)		// b: 0 - line_bytes/8
				{
					tmp = 0;
					// lines[]
					for (y_cnt = (8 * b_tmp) ; y_cnt < (8 * (b_tmp+1)) ; y_cnt++)
					{
						lines_b[y_cnt] = lines_b[y_cnt] & bit;
						if (lines_b[y_cnt] != 0)
						{
							tmp |= (0x01 << (y_cnt % 8));
						}
					}
					if (tmp > 127)
					{
						this.data[line_cnt][j++] = (byte)(tmp - 256);
					}
					else
					{
						this.data[line_cnt][j++] = (byte)tmp;
					}

					// DLE = 16dec = 0x10
					if ( this.data[line_cnt][j - 1] == (byte)0x10 )
					{
						// escape
						escape = 0x01;
					}
					else if ( this.data[line_cnt][j - 1] == (byte)0x1C )
					{
						escape = 0x02;
					}
					else if (escape == 0x01)
					{
						if( this.data[line_cnt][j - 1] == 4 || this.data[line_cnt][j - 1] == 5 )
						{
							this.data[line_cnt][j - 1] = 6;
						}

						if( this.data[line_cnt][j - 1] == 20 )
						{
							this.data[line_cnt][j - 1] = 21;
						}

						//reset escape flag
						escape = 0x00;
					}
					else if( escape == 0x02 )
					{
						if ( this.data[line_cnt][j - 1] == 0x28 )
						{
							this.data[line_cnt][j - 1] = 0x20;
						}

						//reset escape flag
						escape = 0x00;
					}
				}
			}
		}

		return this.data;
	}


	/**
	 * <p>It returns dots per a line of bit data.</p>
	 * @return Dots per a line
	 */
 	public int getLineDots()
  	{
		return this.m_iOneLineDots;
 	}

}
