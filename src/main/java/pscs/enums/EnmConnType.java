package pscs.enums;

/**
 * Transport Connect opens: serial, serial over RS485, TCP or UDP.
 */
public enum EnmConnType {
	COM,
	COM485,
	TCP,
	UDP
}
