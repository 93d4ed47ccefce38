package melbedor;

/**
 * Value lists that Bilant1061 checks list-type attributes against, and the nomenclatures whose
 * names the summary shows; the class is abstract, so instances come from subclasses.
 */
public abstract class Parameters
{
	/**
	 * Codes are kept as text. _nomenProps and _nomenCalits may hold the same codes as numbers,
	 * with names.
	 */
	public String _coduriCaen[];
	public String _tipBil[];
	public String _listaCodJud[];
	public String _nomenProp[];
	public String _nomenCalit[];
	// sorted by code, for Arrays.binarySearch
	public Nomen _nomenProps[];
	public Nomen _nomenCalits[];

	/** One entry of a nomenclature, ordered by its code. */
	public static class Nomen implements Comparable<Nomen>
	{
		public int _code;
		public String _name;

		/**
		 * Orders by code only, so entries with equal codes compare equal whatever their names.
		 */
		public int compareTo(Nomen other)
		{
			return Integer.compare(_code, other._code);
		}
	}
}
