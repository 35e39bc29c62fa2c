/*
 * Describes a seven-position keylock whose positions map to the consecutive sentinel codes 100 to
 * 106, and gives every caller the one IM300Hook held in a static field as its register object. The
 * getters return literals instead of reading the public constants, so the two must be changed
 * together.
 */
package jp.co.calvanor.jpos152.lock.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

public class IM300Info
    implements KeylockInfo
{

    public static final int KEYLOCK_SENTINEL1 = 100;
    public static final int KEYLOCK_SENTINEL2 = 101;
    public static final int KEYLOCK_SENTINEL3 = 102;
    public static final int KEYLOCK_SENTINEL4 = 103;
    public static final int KEYLOCK_SENTINEL5 = 104;
    public static final int KEYLOCK_SENTINEL6 = 105;
    public static final int KEYLOCK_SENTINEL7 = 106;
    public static final int KEYLOCK_SENTINEL_LENGTH = 7;

    /**
     * Created once when the class loads; every IM300Info instance returns this same object.
     */
    static IM300Hook ms_hook = new IM300Hook();


    public IM300Info()
    {
    }

    public int getPositionCount()
    {
        return 7;
    }

    public KeylockMSRRegister getKeylockRegisterObject()
    {
        return ms_hook;
    }

    public int getSentinel1()
    {
        return 100;
    }

    public int getSentinel2()
    {
        return 101;
    }

    public int getSentinel3()
    {
        return 102;
    }

    public int getSentinel4()
    {
        return 103;
    }

    public int getSentinel5()
    {
        return 104;
    }

    public int getSentinel6()
    {
        return 105;
    }

    public int getSentinel7()
    {
        return 106;
    }

}
