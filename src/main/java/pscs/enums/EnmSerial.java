/*
 * Seven serial device identifiers, declared as constants with no behaviour.
 */
package pscs.enums;

public enum EnmSerial {
    HCS2,
    HCS3,
    SDP2,
    SDP3,
    SSP8080,
    SSP8XXX,
    SSP9XXX
}
