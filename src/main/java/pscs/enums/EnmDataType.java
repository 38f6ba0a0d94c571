package pscs.enums;

/**
 * Kind of number a DigitKeyAdapter lets through.
 */
public enum EnmDataType {
	INTEGER,
	FLOAT
}
