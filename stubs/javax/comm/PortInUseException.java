/*
 * Stand-in for javax.comm.PortInUseException of the Java Communications API (javax.comm), which
 * no package registry serves: thrown by CommPortIdentifier.open when the device cannot be opened,
 * e.g. because another program holds it.
 */
package javax.comm;

/**
 * This stub lacks the API's public currentOwner field, which names the program holding the port.
 */
public class PortInUseException extends Exception {
}
