/*
 * Holds a port name and whether it is claimed, as plain fields with no checks, so callers manage
 * claiming themselves.
 */
package jp.co.calvanor.jpos152.util;

public class PortInfo
{
	private String m_portName = null;
	private boolean m_claimed = false;


	public PortInfo()
	{
		m_portName = null;

		m_claimed = false;
	}

	public PortInfo(String p)
	{
		m_portName = p;

		m_claimed = false;
	}


	public boolean getClaimed()
	{
		return m_claimed;
	}

	public String getPortName()
	{
		return m_portName;
	}


	public void setClaimed(boolean val)
	{
		m_claimed = val;
	}

	public void setPortName(String val)
	{
		m_portName = val;
	}
}
