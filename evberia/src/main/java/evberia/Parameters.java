/*
 * Abstract holder of the value lists that declaration attributes are checked against by
 * membership.
 */
package evberia;

public abstract class Parameters {
	public String _tipBil[];
	public String _judete1[];
	public String _judete2[];
	public String _caenList[];
	public String _formeProp[];
	public String _calit[];
	public String _oblig_audi[];
}
