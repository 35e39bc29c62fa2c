/*
 * Collects the fixed byte sequences written to the display as public static arrays, and provides
 * lookups that choose one from a brightness percentage or a character-set index. The arrays are
 * final only as references, so their contents can be rewritten: changeCharacterCode patches two
 * code-page arrays in place, and getCharcterSet hands back the shared arrays themselves, so any
 * change made to a returned array is seen by every later caller.
 */
package jp.co.calvanor.jpos152.disp.util;

public class DisplayCommand{

	static final public byte[]	SELECT_DISPLAY		= {0x1B, 0x3D, 0x02};
	static final public byte[]	INIT				= {0x1B, 0x40};
	static final public byte[]	DESCRIPTOR_ON		= {0x1F, 0x23, 0x01, 0x00};
	static final public byte[]	DESCRIPTOR_OFF		= {0x1F, 0x23, 0x00, 0x00};
	static final public byte[]	BLINK_ON			= {0x1F, 0x45, 0x0A};
	static final public byte[]	BLINK_OFF			= {0x1F, 0x45, 0x00};
	static final public byte[]	CLEAR				= {0x0C};
	/**
	 * Each code-page sequence is two three-byte commands, and only the third and sixth bytes
	 * differ between sets; changeCharacterCode overwrites the sixth byte of the Canadian French
	 * and Nordic arrays.
	 */
	static final public byte[]	CODEPAGE_STANDARD	= {0x1B, 0x74, 0x00, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_JAPANESE	= {0x1B, 0x74, 0x01, 0x1B, 0x52, 0x08};
	static final public byte[]	CODEPAGE_MULTILINGUAL	= {0x1B, 0x74, 0x02, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_EURO		= {0x1B, 0x74, 0x13, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_PORTUGUESE	= {0x1B, 0x74, 0x03, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_CANADIANFRENCH	= {0x1B, 0x74, 0x04, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_NORDIC		= {0x1B, 0x74, 0x05, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_LATIN2		= {0x1B, 0x74, 0x12, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_CYRILLIC2	= {0x1B, 0x74, 0x11, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_WPC1252	= {0x1B, 0x74, 0x10, 0x1B, 0x52, 0x00};
	static final public byte[]	CODEPAGE_SIMPLE_CHINESE	= {0x1B, 0x74, 0x00, 0x1B, 0x52, 0x00};

	/**
	 * getBrightness starts from this array and replaces its byte at index 2 with a step from 1 to
	 * 4; percentages below 20 use BRIGHTNESS1 instead.
	 */
	static final public byte[]	BRIGHTNESS			= {0x1F, 0x58, 0x04};
	static final public byte[]	BRIGHTNESS1			= {0x1F, 0x45, (byte)0xFF};

	static final public byte[]	HOME				= {0x0B};
	static final public byte[]	MOVE				= {0x1F, 0x24, 0x01, 0x01};
	static final public byte[]	LEFT				= {0x08};
	static final public byte[]	RIGHT				= {0x09};
	static final public byte[]	UP					= {0x1F, 0x0A};
	static final public byte[]	DOWN				= {0x0A};
	static final public byte[]	OVERWRITE			= {0x1F, 0x01};
	static final public byte[]	SCROLL_VERTICAL		= {0x1F, 0x02};
	static final public byte[]	SCROLL_HORIZONTAL	= {0x1F, 0x03};

	static final public byte[]	CLEAR_CURSOR		= {0x1F, 0x43, 0x00};
	static final public byte[]	CREATE_VIEWPORT		= {0x1B, 0x57, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00};
	static final public byte[]	DELETE_VIEWPORT		= {0x1B, 0x57, 0x01, 0x00};
	static final public byte[]	SELECT_CURSOR		= {0x1F, 0x43, 0x01};

	static final public byte[]	DEFINE_WINDOW		= {0x1F, 0x28, 0x44, 0x0D, 0x00, 0x01};
	static final public byte[]	SELECT_WINDOW		= {0x1F, 0x28, 0x44, 0x03, 0x00, 0x04};
	static final public byte[]	DELETE_WINDOW		= {0x1F, 0x28, 0x44, 0x02, 0x00, 0x02};
	static final public byte[]	SPECIFY_MODE		= {0x1F, 0x28, 0x44, 0x04, 0x00, 0x03};
	static final public byte[]	KANJI_RELEASE_MODE	= {0x1F, 0x28, 0x47, 0x02, 0x00, 0x61, 0x00};
	static final public byte[]	KANJI_SELECT_MODE	= {0x1F, 0x28, 0x47, 0x02, 0x00, 0x61, 0x01};
	static final public byte[]	CHINESE_SELECT_MODE	= {0x1F, 0x28, 0x47, 0x02, 0x00, 0x60, 0x01};
	static final public byte[]	CHINESE_RELEASE_MODE	= {0x1F, 0x28, 0x47, 0x02, 0x00, 0x60, 0x00};

	static final public byte[]	SPECIFY_LINE_SPACING	= {0x1F, 0x28, 0x48, 0x02, 0x00, 0x20, 0x00};
	static final public byte[]	SPECIFY_FONT		= {0x1F, 0x28, 0x47, 0x02, 0x00, 0x40, 0x00};

	static final public byte[]	SPECIFY_CHAR_SIZE	= {0x1F, 0x28, 0x47, 0x03, 0x00, 0x20, 0x01, 0x01};
	static final public byte[]	SPECIFY_REVERSE_DISPLAY	= {0x1F, 0x28, 0x47, 0x02, 0x00, 0x22, 0x00};
	static final public byte[]	SPECIFY_BOLD_CHAR	= {0x1F, 0x28, 0x47, 0x02, 0x00, 0x21, 0x00};
	static final public byte[]	SPECIFY_DISPLAY_NUMBER	= {0x1F, 0x28, 0x41, 0x03, 0x00, 0x30, 0x31, 0x00};

	//GRAPHIC COMMAND
	static final public byte[]	GRAPHIC_MOVE_HORIZANTAL	= {0x1F, 0x28, 0x44, 0x04, 0x00, 0x06, 0x30, 0x00, 0x00};
	static final public byte[]	GRAPHIC_MOVE_VERTICAL = {0x1F, 0x28, 0x44, 0x04, 0x00, 0x06, 0x31, 0x00, 0x00};
	static final public byte[]	GRAPHIC_MOVE_RELATIVE_HORIZANTAL	= {0x1F, 0x28, 0x44, 0x04, 0x00, 0x06, 0x32, 0x00, 0x00};
	static final public byte[]	GRAPHIC_MOVE_RELATIVE_VERTICAL = {0x1F, 0x28, 0x44, 0x04, 0x00, 0x06, 0x33, 0x00, 0x00};
	/**
	 * Holds the same bytes as the DisplayBitmap field that GraphicDisplayBmp keeps as an instance
	 * field.
	 */
	static final public byte[]	DISPLAY_BITMAP		= {0x1F, 0x28, 0x46, 0x0C, 0x00, 0x03, 0x02, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	/**
	 * 	You may call this method in your code after loading this class
	 * to change the character code.
	 **/
	public static void changeCharacterCode(){

	
		//CanadianFrench
		CODEPAGE_CANADIANFRENCH[5] = 0x01;
		//Nordic
		CODEPAGE_NORDIC[5] = 0x09;

	}

	/**
	 * Maps a percentage onto a brightness command in twenty-point steps: the result is whatever
	 * ByteData.jointByte returns for the base array with byte 2 then set to the step, or the
	 * BRIGHTNESS1 form for the lowest step, or an empty array for a negative step.
	 */
	static public byte[] getBrightness(int iLevel){

		int	iLevelTmp;
		byte	bResult[] = new byte[BRIGHTNESS.length];
		byte	bResult2[] = new byte[0];

		bResult = BRIGHTNESS;
		bResult = ByteData.jointByte(bResult, bResult2);

		// Integer division buckets the input and anything from 100 up is clamped to the top step:
		// 45 gives 2, 150 gives 4, both 19 and -19 give 0, while -20 gives -1 and falls to the
		// default branch.
		iLevelTmp = iLevel / 20;
		if(iLevelTmp > 4) iLevelTmp = 4;
		switch(iLevelTmp){
		case 0:
			bResult = BRIGHTNESS1;
			bResult = ByteData.jointByte(bResult, bResult2);
			break;
		case 1:
			//  20%	//
			bResult[2] = 0x01;
			break;
		case 2:
			// 40% //
			bResult[2] = 0x02;
			break;
		case 3:
			// 60% //
			bResult[2] = 0x03;
			break;
		case 4:
			// 80% //
			bResult[2] = 0x04;
			break;
		case 5:
		default:
			// Only a negative step reaches here, since the clamp above keeps the step at 4 or
			// less; the result is the zero-length array.
			bResult = bResult2;
			break;
		}
		return bResult;
	}

	/**
	 * Translates a character-set index into its code-page sequence; indices 0 to 7 and 9 to 11
	 * each have one, while 8 and every other value return a new zero-length array. Index 7 returns
	 * bytes equal to the standard set's.
	 */
	static public byte[] getCharcterSet(int index){

		byte byteNulldata[] = new byte[0];

		byte[]	CONCAT					= byteNulldata;

		switch(index){
			case 0: //DISP_CS_FDPC_853 => DISP_CS_STANDARD
				CONCAT = CODEPAGE_STANDARD;
				break;
			case 1: //DISP_CS_437      => DISP_CS_MULTILINGUAL
				CONCAT = CODEPAGE_MULTILINGUAL;
				break;
			case 2: //DISP_CS_EURO     => DISP_CS_EURO
				CONCAT = CODEPAGE_EURO;
				break;
			case 3: //DISP_CS_PC860    => DISP_CS_PORTUGUESE
				CONCAT = CODEPAGE_PORTUGUESE;
				break;
			case 4: //DISP_CS_PC863    => DISP_CS_CANADIANFRENCH
				CONCAT = CODEPAGE_CANADIANFRENCH;
				break;
			case 5: //DISP_CS_PC865    => DISP_CS_NORDIC
				CONCAT = CODEPAGE_NORDIC;
				break;
			case 9:		//DISP_CS_LATIN2    =>DISP_CS_LATIN2
				CONCAT = CODEPAGE_LATIN2;
 				break;
 			case 10:		//DISP_CS_CIRILLIC   =>DISP_CS_CIRILLIC2
				CONCAT = CODEPAGE_CYRILLIC2;
 				break;
 			case 11:		//DISP_CS_WPC1252   =>DISP_CS_WPC1252
				CONCAT = CODEPAGE_WPC1252;
 				break;
			case 6: // Japanese
				CONCAT = CODEPAGE_JAPANESE;
				break;
			case 7: //Simple Chinese
				CONCAT = CODEPAGE_SIMPLE_CHINESE;
				break;
			case 8: //Traditional Chinese
				// 未サポート
 			default:
 				CONCAT = byteNulldata;
				break;
		}

		return CONCAT;
	}
}
