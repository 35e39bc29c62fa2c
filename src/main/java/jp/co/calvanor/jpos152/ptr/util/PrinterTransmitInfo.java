/*
 * Tracks transmit state for three stations plus the current station index, and spreads settings
 * from the station just updated to the others. updateTramsmitInfo fills a slot and moves the
 * current index. Slots start as null, so it must run for a station before getMustFeed or the
 * no-argument resetCursorPosition use that station. The two match flags decide whether character
 * height and letter quality spread as well.
 */
package jp.co.calvanor.jpos152.ptr.util;

public class PrinterTransmitInfo
{
	//  ステーション別送信情報
	public  TransmitInfo[]  m_TransmitInfo = {null,null,null};

	//  文字品位一致フラグ
	private boolean			m_bSameLetterQuality = false;
	//  文字高さ一致フラグ
	private boolean			m_bSameCharHeight = false;

	//  現在のステーションインデクス
	private int				m_iCurrentStationIndex = 0;

	// 現在のステーションインデックス取得
	public int getCurrentStationIndex()
	{
		return (m_iCurrentStationIndex);
	}

    // 改行要否取得
	public boolean getMustFeed()
	{
		// Reads the current slot, so that slot must already be filled.
		return(m_TransmitInfo[m_iCurrentStationIndex].getMustFeed());
	}

	// 文字高さ一致フラグ取得
	public boolean getSameCharHeight()
	{
		return (m_bSameCharHeight);
	}

	// 文字品位一致フラグ取得
	public boolean getSameLetterQuality()
	{
		return (m_bSameLetterQuality);
	}

    // 改行要フラグ設定
	public void resetCursorPosition()
	{
		resetCursorPosition(m_iCurrentStationIndex);
	}

	// ステーションインデックスごとに改行要フラグ設定
	public void resetCursorPosition(int iStationIndex )
	{
		// Marks the given station as needing a line feed; the index must be 0 to 2 and its slot
		// non-null.
		m_TransmitInfo[iStationIndex].setMustFeed(true);
	}

	// 現在のステーションインデックス設定
	public void setCurrentStationIndex( int iData )
	{
       m_iCurrentStationIndex = iData;
	}

	// 文字高さ一致フラグ設定
	public void setSameCharHeight( boolean bData )
	{
		m_bSameCharHeight = bData;
	}

	// 文字品位一致フラグ設定
	public void setSameLetterQuality( boolean bData )
	{
		m_bSameLetterQuality = bData;
	}


	// 送信文字情報の更新
	public void updateTramsmitInfo( int iStationIndex, TransmitInfo transmitinfo )
	{
		// ステーションインデックスをセット
		m_iCurrentStationIndex = iStationIndex;
		// The given object itself becomes the current slot, so later changes to it show through
		// here.
		m_TransmitInfo[m_iCurrentStationIndex]	= transmitinfo;

		// Non-null other slots always get the character set, font and 180-degree rotation, while
		// line spacing and the must-feed flag stay per station. Example: updating station 0 with
		// only m_bSameCharHeight true gives slots 1 and 2 the new height but keeps their letter
		// quality.
		for (int i = 0;i < m_TransmitInfo.length;i++)
		{
			if( i == m_iCurrentStationIndex )
			{
				//  各種設定
				m_TransmitInfo[i].setCharacterSet( transmitinfo.getCharacterSet() );
				m_TransmitInfo[i].setFont(( transmitinfo.getFont() ));
				m_TransmitInfo[i].setCharHeight( transmitinfo.getCharHeight() );
				m_TransmitInfo[i].setRotate180( transmitinfo.getRotate180() );
				m_TransmitInfo[i].setLetterQuality( transmitinfo.getLetterQuality() );
				m_TransmitInfo[i].setLineSpace( transmitinfo.getLineSpace() );
				//  改行要不要判断用
				m_TransmitInfo[i].setMustFeed( transmitinfo.getMustFeed() );
			}
			else if( m_TransmitInfo[i] != null )
			{
				//  各種設定
				m_TransmitInfo[i].setCharacterSet( transmitinfo.getCharacterSet() );
				m_TransmitInfo[i].setFont( transmitinfo.getFont() );
				m_TransmitInfo[i].setRotate180( transmitinfo.getRotate180() );

				//  文字高さ一致フラグ
				if( m_bSameCharHeight == true )
				{
					m_TransmitInfo[i].setCharHeight( transmitinfo.getCharHeight() );
				}
				//  文字品位一致フラグ
				if( m_bSameLetterQuality == true )
				{
					m_TransmitInfo[i].setLetterQuality( transmitinfo.getLetterQuality() );
				}
			}
		}
	}
}
