/*
 * Builds the printer setup byte sequence from a character-set number, an international flag, a
 * stop-printing-sensor value and three per-station settings, and passes reset and kanji changes on
 * to those stations. The station array is assigned from outside. Every method that walks the
 * stations acts only when the array has exactly three entries; otherwise getCurrentSettingCommand
 * returns an empty array and the others do nothing. The full command is the character-set bytes
 * first, then the optional sensor bytes, then each station's sequences and bitmaps.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

public class PrinterSetting
{
	//  ステーション定義
	public static final int RECEIPT            =  0;
	public static final int JOURNAL            =  1;
	public static final int SLIP               =  2;

	//  ステーション別設定
	public StationSetting[]       m_StationSetting = null;

	//  文字セットID
	private int                   m_iCharacterSet = 437;

	//  国際文字フラグ
	private boolean               m_bInternational = false;

	/**
	 * Zero means no stop-printing-sensor bytes are added to the setting command; any other value
	 * is appended after the character-set bytes.
	 */
	private int                   m_iStopPrintingSensor = 0;

	//  文字セット取得
	public int getCharacterSet()
	{
		return( m_iCharacterSet );
	}

	//文字セットコマンド作成
	public byte[] getCharacterSetCommand()
	{
		// Uses the number stored by setCharacterSet, 437 until changed.
		return( getCharacterSetCommand(m_iCharacterSet) );
	}

	//指定文字セットコマンド作成
	public byte[] getCharacterSetCommand( int iCharacterSet )
	{
		//                   27  t  n   27  R  n
		byte[] baCharacterSet = new byte[]{   27, 't', 1,   27, 'R', 0  };
		// Byte 2 is the ESC t table number and byte 5 the ESC R set; each case overwrites one or
		// both. An unlisted number leaves table 1 and set 0. For example, 863 with
		// m_bInternational true gives 27 't' 4 27 'R' 1, while 932 keeps table 1 and sets byte 5
		// to 8.
		switch ( iCharacterSet )
		{
		case 437                                :        // 437
			baCharacterSet[ 2] = 0;
            break;
		case 1252                               :        // ANSI
			baCharacterSet[ 2] = 16;
			break;
		case 936                                :        // GBK
			baCharacterSet[ 2] = 0;
			break;
		case 932                                :        // Kanji
			baCharacterSet[ 5] = 8;
			break;
		case 950                                :        // Big5
			baCharacterSet[ 2] = 0;
			break;
		case 852                                :        // 852
			baCharacterSet[ 2] =  18;
			break;
		case 858                                :        // 858
			baCharacterSet[ 2] =  19;
			break;
		case 866                                :        // 866
			baCharacterSet[ 2] =  17;
			break;
		case 860                                :        // 860
			baCharacterSet[ 2] =  3;
			break;
		case 863                                :        // 863
			baCharacterSet[ 2] =  4;
			// Only 863 and 865 look at the international flag; with it false, byte 5 stays 0.
			if(m_bInternational == true)
				baCharacterSet[ 5] = 1;
			break;
		case 865                                :        // 865
			baCharacterSet[ 2] =  5;
			if(m_bInternational == true)
				baCharacterSet[ 5] = 9;
			break;
		case 850                                :        // 850
			baCharacterSet[ 2] =  2;
			break;
		default:
			break;
		}
		return baCharacterSet;

	}

	//現在設定コマンド作成
	public byte[] getCurrentSettingCommand()
	{
		return getCurrentSettingCommand(true);
	}

	/**
	 * With bSendBitmap false no bitmap data is written; the no-argument overload passes true.
	 */
	public byte[] getCurrentSettingCommand(boolean bSendBitmap)
	{
		// Set by the first type-256 bitmap so that the header before such data is added only once
		// across all stations.
		boolean		bBitmapHead = false;
		byte[]		baCommand = new byte[0];

		if( m_StationSetting != null )
		{
			if( m_StationSetting.length == 3 )
			{
				int		iSelectStation = -1;
				ByteArray	command = new ByteArray();

				//  文字セット設定
				command.append( getCharacterSetCommand() );

				//  紙なし設定
				if( m_iStopPrintingSensor != 0 )
				{
					command.append("");
					command.append(m_iStopPrintingSensor);
				}

				//  現在設定取得
				for( int i = ( m_StationSetting.length - 1 ); i >= 0; i-- )
				{
					// Stations are walked from index 2 (slip) down to 0 (receipt), so the
					// receipt's sequences end the command.
					if( m_StationSetting[i] != null )
					{
						//  切り替え用シーケンス送信
						if( m_StationSetting[i].m_SetCmd.m_strChangeSettigSheet != null )
						{
							command.append( m_StationSetting[i].m_SetCmd.m_strChangeSettigSheet );
						}

						//  設定情報送信
						command.append( m_StationSetting[i].getCurrentSettingCommand() );

						//  ビットマップ送信
						if( bSendBitmap == true )
						{
							// Each station has two bitmap slots. Type 128 data is appended as is,
							// and type 256 data follows the shared header. Null slots and other
							// types add nothing.
							for( int j = 0; j < 2; j++ )
							{
								if( m_StationSetting[i].m_SetCmd.m_BitmapInfo[j] != null )
								{
									if( m_StationSetting[i].m_SetCmd.m_BitmapInfo[j].m_iBitmapType == 128 )
									{
										command.append( m_StationSetting[i].m_SetCmd.m_BitmapInfo[j].m_baSendData );
									}
									else if( m_StationSetting[i].m_SetCmd.m_BitmapInfo[j].m_iBitmapType == 256 )
									{
										if( bBitmapHead == false )
										{
											command.append("");
											bBitmapHead = true;
										}
										command.append( m_StationSetting[i].m_SetCmd.m_BitmapInfo[j].m_baSendData );
									}
								}
							}
						}
					}
				}

				//  選択
				if( iSelectStation != -1 )
				{
					if( m_StationSetting[iSelectStation].m_SetCmd.m_strSelectSheet != null )
					{
						command.append( m_StationSetting[iSelectStation].m_SetCmd.m_strSelectSheet );
					}
				}
				baCommand = command.getBytes();
			}
		}
		return( baCommand );
	}

	// ステーション配列のインデックス値を取得
	public int getStationIndex( int iStatoin )
	{
		// Maps the station codes in the case comments (2 receipt, 1 journal, 4 slip) to array
		// indices 0, 1 and 2. Any other code, such as 0 or 3, falls back to 0, the receipt.
		int iIndex = 0;
		switch ( iStatoin )
		{
			case	2:		// レシート
				iIndex = 0;
				break;
			case	1:		// ジャーナル
				iIndex = 1;
				break;
			case	4:		// スリップ
				iIndex = 2;
				break;
			default:
				iIndex = 0;
				break;
		}
		return iIndex;
	}

	/**
	 * Calls resetAll on each non-null station, only when the array has exactly three entries.
	 */
	public void resetValue()
	{
		int i;

		if( m_StationSetting != null )
		{
			if( m_StationSetting.length == 3 )
			{
				for(i = 0;i <m_StationSetting.length;i++ )
				{
					if( m_StationSetting[i] != null )
					{
						m_StationSetting[i].resetAll();
					}
				}
			}
		}
	}

	public void setCharacterSet( int iData )
	{
		// The value is not checked; a number the switch does not list only yields the default
		// command bytes.
		m_iCharacterSet = iData;
	}

	public void setInternational( boolean bData )
	{
		m_bInternational = bData;
	}

	/**
	 * Writes the flag straight into every non-null station's command settings, again only for a
	 * three-entry array.
	 */
	public void setKanji( boolean bData )
	{
		if( m_StationSetting != null )
		{
			if( m_StationSetting.length == 3 )
			{
				for(int i = 0;i <m_StationSetting.length;i++ )
				{
					if( m_StationSetting[i] != null )
					{
						m_StationSetting[i].m_SetCmd.m_bKanji = bData;
					}
				}
			}
		}
	}

	public void setStopPrintingSensor( int iData )
	{
		m_iStopPrintingSensor = iData;
	}

}
