/*
 * Counts connections in a static field shared by every instance, so the inherited connect runs
 * only when the count goes from zero to one, and the inherited disconnect only when it drops from
 * one to zero. It also gives the superclass a device type of 1 and a new seven-character sentinel
 * object on each request.
 */
package jp.co.calvanor.jpos152.lock.util;

import jp.co.calvanor.jposcommon.hook.DLLLoader;

import jpos.JposException;
import jpos.config.JposEntry;

public class IM300Hook extends DLLLoader
{

    public static int g_iConnections = 0;


    public void connect(String name, JposEntry entry)
        throws JposException
    {
        if(g_iConnections == 0)
            super.connect(name, entry);
        g_iConnections++;
    }

    public void disconnect()
        throws JposException
    {
        // Extra disconnects return early, so the count never falls below zero; if super.connect
        // throws, the count is not raised.
        if(g_iConnections == 0)
            return;
        if(g_iConnections == 1)
            super.disconnect();
        g_iConnections--;
    }

    protected int getDeviceType()
    {
        return 1;
    }

    protected Object getDeviceSpecificObject()
    {
        jp.co.calvanor.jpos152.lock.util.KeylockSentinelInfo info = new KeylockSentinelInfo();
        info.data = new char[7];
        info.length = 7;
        info.data[0] = 'd';
        info.data[1] = 'e';
        info.data[2] = 'f';
        info.data[3] = 'g';
        info.data[4] = 'h';
        info.data[5] = 'i';
        info.data[6] = 'j';
        return info;
    }

    public IM300Hook()
    {
    }
}
