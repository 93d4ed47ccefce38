/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * the summary of a declaration that the plug-in fills in finalizareDocument.
 */
package dec;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class Info {
	public String _an, _luna, _perioada, _tipPerioada, _numeDeclar, _prenumeDeclar, _functieDeclar,
			_cif, _denumire, _adresa, _telefon, _fax, _mail, _sumaControl;
	/** The declaration's id in the database, set by the caller. */
	public long _decId;
	/** The extra values, in the order the plug-in set them. */
	public final Map<String, String> _values = new LinkedHashMap<>();

	public void setValue(String name, String value) {
		_values.put(name, value);
	}

	/** One line per field and per extra value: "name: value". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		try {
			for (Field field : Info.class.getFields())
				if (field.getType() == String.class)
					text.append(field.getName().substring(1)).append(": ").append(field.get(this)).append('\n');
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		_values.forEach((name, value) -> text.append(name).append(": ").append(value).append('\n'));
		return text.toString();
	}
}
