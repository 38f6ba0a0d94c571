/*
 * Adds a CCCV mode, null until setCccv, which then prints as "CCCV:null".
 */
package pscs;

public class PairVCS extends PairVC
{
	private CCCV cccv;

	public CCCV getCccv()
	{
		return cccv;
	}

	public void setCccv(CCCV cccv)
	{
		this.cccv = cccv;
	}

	@Override
	public String toString()
	{
		return "Volt:" + getVolt() + "\t Curr:" + getCurr() + "\t CCCV:" + this.cccv;
	}
}
