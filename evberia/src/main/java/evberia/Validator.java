/*
 * Passes the declaration name and its table of version strings to ValidatorRoot at construction
 * time, with one space-separated entry per version.
 */
package evberia;

import dec.ValidatorRoot;

public class Validator extends ValidatorRoot {

	public static final String DECLARATION_name = "s1110";
	private static final String[] _dateVersionTable = {"2018-06 J1.0.2 0 0 2018-09-18", 
													   "2023-06 J2.0.0 1 0 2023-02-24"
	};

	
	public Validator() {
		initialize(DECLARATION_name, _dateVersionTable);
	}

}
