package melbedor;

import java.util.Arrays;

/**
 * The lists of s1061, as the host creates them. CAEN codes, county codes, balance-sheet types and
 * the codes of the ownership forms and capacities are those of s1110 (evberia); the names of the
 * ownership forms and capacities are example data.
 */
public class ParametersImpl extends Parameters
{
	public ParametersImpl()
	{
		// These assign array references, so both objects share the same arrays and a change to one
		// shows in the other.
		evberia.ParametersImpl s1110 = new evberia.ParametersImpl();
		_coduriCaen = s1110._caenList;
		_tipBil = s1110._tipBil;
		_listaCodJud = s1110._judete1;
		_nomenProp = s1110._formeProp;
		_nomenCalit = s1110._calit;
		// Names are paired with codes by position, so their order must follow the codes. Fewer
		// names than codes throws ArrayIndexOutOfBoundsException, and extra names are ignored.
		_nomenProps = nomenclature(_nomenProp, "Regie autonoma", "Companie nationala",
				"Societate cu capital integral de stat", "Societate cu capital majoritar de stat", "Institutie publica",
				"Societate cu capital privat romanesc", "Societate cu capital privat strain", "Societate cu capital privat mixt",
				"Cooperativa", "Asociatie sau fundatie", "Persoana fizica autorizata",
				"Societate cu capital mixt de stat si privat", "Societate cu capital de stat si strain",
				"Proprietate publica a unitatilor administrativ-teritoriale", "Alte forme de proprietate");
		_nomenCalits = nomenclature(_nomenCalit, "Director economic", "Contabil sef", "Alta persoana imputernicita",
				"Expert contabil", "Societate de expertiza contabila");
	}

	// pairs each code with the name at the same place, sorted by code
	private static Nomen[] nomenclature(String[] codes, String... names)
	{
		Nomen[] entries = new Nomen[codes.length];
		for (int i = 0; i < codes.length; i++)
		{
			entries[i] = new Nomen();
			// A code that is not integer text throws NumberFormatException.
			entries[i]._code = Integer.parseInt(codes[i]);
			entries[i]._name = names[i];
		}
		// Sorting after pairing keeps each name with its code.
		Arrays.sort(entries);
		return entries;
	}
}
