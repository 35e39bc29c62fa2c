package jp.co.calvanor.jposcommon;

/**
 * Constants shared by the services that implement this interface; the names the services read are
 * declared here, and none that a jpos constant interface already holds.
 */
public interface EpsonMSRConst {
}
