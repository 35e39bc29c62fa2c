/*
 * Holds a sentinel character array with its length in a separate field, which callers keep equal
 * to the array size.
 */
package jp.co.calvanor.jpos152.lock.util;

public class KeylockSentinelInfo
{

    public int length;
    public char data[];

    public KeylockSentinelInfo()
    {
    }
}
