/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * base of a plug-in's Validator. It reads the document's period, picks the plug-in version from
 * the date-version table and runs that version's ValidatorImpl over the document.
 */
package dec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

public class ValidatorRoot {

	private String _declarationName;
	/** Rows "<first period YYYY-MM> <version label> <implementation index> <flag> <release date>". */
	private String[] _dateVersionTable;
	private Object _params;

	public void initialize(String declarationName, String[] dateVersionTable) {
		_declarationName = declarationName;
		_dateVersionTable = dateVersionTable;
	}

	/**
	 * Validates the document and, with a connection, lets the plug-in store it under info._decId.
	 * Returns each error as "<level> <code> <message>".
	 */
	public List<String> parseDocument(String xmlFile, Info info, Connection connection) {
		List<String> errors = new ArrayList<>();
		try {
			run(xmlFile, info, connection, errors);
		} catch (Throwable e) {
			errors.add("4 EXC " + e);
		}
		return errors;
	}

	private DECValidatorRoot implementation(String index) throws ReflectiveOperationException {
		String name = getClass().getPackageName() + ".v" + index + ".ValidatorImpl";
		DECValidatorRoot validator = (DECValidatorRoot) Class.forName(name).getDeclaredConstructor().newInstance();
		validator._params = _params;
		return validator;
	}

	private void run(String xmlFile, Info info, Connection connection, List<String> errors) throws Exception {
		if (_params == null)
			_params = Class.forName(getClass().getPackageName() + ".ParametersImpl").getDeclaredConstructor().newInstance();

		// extraction pass: the newest version reads the period only
		DECValidatorRoot extractor = implementation(_dateVersionTable[_dateVersionTable.length - 1].split(" ")[2]);
		extractor._extractValuesFlag = 1;
		extractor.initializareDocument();
		try {
			extractor.parse(xmlFile);
			extractor.finalizareDocument(info);
		} catch (Exception e) {
			// its errors are dropped; the validation pass reports them
		}
		String period = info._an + "-" + (info._luna != null && info._luna.matches("\\d+")
				? String.format("%02d", Integer.parseInt(info._luna)) : info._luna);

		String[] row = null;
		for (String line : _dateVersionTable) {
			String[] fields = line.split(" ");
			if (fields[0].compareTo(period) <= 0)
				row = fields;
		}
		DECValidatorRoot validator = null;
		try {
			if (row != null)
				validator = implementation(row[2]);
		} catch (ClassNotFoundException e) {
			// reported below
		}
		if (validator == null) {
			errors.add("4 VER " + _declarationName + ": no version of the declaration for the period " + period
					+ (row == null ? "" : " (package v" + row[2] + " is not here)"));
			return;
		}

		// validation pass
		validator._errors = errors;
		validator._info = info;
		if (connection != null) {
			validator._writeDB = true;
			DECDbAccessRoot db = validator.getDbAccess();
			db._errors = errors;
			try (PreparedStatement bind = connection.prepareStatement("select set_config('dec.id', ?, false)")) {
				bind.setString(1, Long.toString(info._decId));
				bind.execute();
			}
			String answer = db.connectDB(connection);
			if (answer != null)
				validator.addError(4, "DB", "", answer);
		}
		validator.initializareDocument();
		validator.parse(xmlFile);
		validator.finalizareDocument(info);
		if (connection != null)
			validator.endDeclaratie(errors.size());
	}
}
