package jp.co.calvanor.jpos152.cscan;

import java.util.Vector;

/**
 * Thread-safe list of images; every method synchronizes on this instance.
 */
public class ImageDataQueue
{
	protected Vector m_vDataList;
	
	/**
	 * コンストラクタ
	 */
	public ImageDataQueue()
	{
		m_vDataList = new Vector();
	}
	
	/**
	 * 画像データを追加します。
	 * @param byData	画像
	 */
	public synchronized void add(byte[] byData)
	{
		m_vDataList.addElement(byData);
	}

	/**
	 * インデックス(０が先頭)を指定して、画像を取得します。
	 * @param index インデックス
	 * @return 画像
	 */
	public synchronized byte[] getData(int index) 
	{
		// An index past the end returns an empty array instead of throwing; a negative index still
		// throws from Vector.
		if (m_vDataList.size() <= index) {
			return new byte[0];
		}
		return (byte[]) m_vDataList.elementAt(index);
	}

	/**
	 * リストのサイズ(画像の数)を取得します。
	 * @return リストのサイズ
	 */
	public synchronized int getSize() 
	{
		return m_vDataList.size();
	}
	
	/**
	 * リストが空かを調べます。 
	 * @return true:空,false:画像あり
	 */
	public synchronized boolean isEmpty()
	{
		return (m_vDataList.size() == 0);
	}
	
	/**
	 * 全データを削除する。
	 */
	public synchronized void removeAll()
	{
		m_vDataList.removeAllElements();
	}
	
	/**
	 * インデックス(０が先頭)を指定して、データを削除します。
	 * @param index インデックス
	 */
	public synchronized void removeAt(int index) 
	{
		// Removing past the end is silently ignored.
		if (m_vDataList.size() <= index) {
			return;
		}
		m_vDataList.removeElementAt(index);
	}
	
}
