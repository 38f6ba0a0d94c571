package pscs.enums;

/**
 * PanConnectTableEdit matches the saved type text against these names, so renaming them breaks
 * reading saved connections.
 */
public enum EnmBeanConnectType {
	USB,
	Ethernet,
	RS485
}
