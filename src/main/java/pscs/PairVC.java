/*
 * Mutable voltage and current pair, both starting at 0; toString formats 12.5 and 3 as
 * "(12.5V,3.0A)" because float printing keeps a decimal part.
 */
package pscs;

public class PairVC
{
	private float volt = 0;
	private float curr = 0;

	public PairVC()
	{
	}

	public PairVC(float volt, float curr)
	{
		this.volt = volt;
		this.curr = curr;
	}

	public float getCurr()
	{
		return curr;
	}

	public void setCurr(float curr)
	{
		this.curr = curr;
	}

	public float getVolt()
	{
		return volt;
	}

	public void setVolt(float volt)
	{
		this.volt = volt;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("(").append(this.volt).append("V,").append(this.curr).append("A)");
		return sb.toString();
	}
}
