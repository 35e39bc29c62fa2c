/*
 * Describes a keylock model: how many positions it has, the register object used to hook it, and
 * one sentinel code for each of seven positions.
 */
package jp.co.calvanor.jpos152.lock.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

public interface KeylockInfo
{

    public abstract int getPositionCount();

    public abstract KeylockMSRRegister getKeylockRegisterObject();

    public abstract int getSentinel1();

    public abstract int getSentinel2();

    public abstract int getSentinel3();

    public abstract int getSentinel4();

    public abstract int getSentinel5();

    public abstract int getSentinel6();

    public abstract int getSentinel7();
}
