package jp.co.calvanor.jposcommon.hook;

/**
 * Constants of the keyboard-wedge hook; the services that implement it read none.
 */
public interface HookConst {
}
