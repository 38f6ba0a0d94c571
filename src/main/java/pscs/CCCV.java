/*
 * Two mode constants, CC and CV; PairVCS stores one beside its values.
 */
package pscs;

public enum CCCV {
	CC, CV;
}
