package melbedor.v1;

import dec.DECDbAccessRoot;

import java.sql.CallableStatement;
import java.sql.Connection;

/**
 * Stores a s1061 declaration through the stored functions of duk_loader_s1061. Each call answers
 * null, or the message that the database gave (recorded with its level).
 */
public class DbAccessImpl extends DECDbAccessRoot
{
	private CallableStatement cstmtBilant1061;
	private CallableStatement cstmtF07;
	private CallableStatement cstmtValidariFinale;
	private CallableStatement cstmtEndDeclaratie;
	// "D" when the submission came with a ZIP, set by validariFinale
	String _existaZIP;

	@Override
	public String connectDB(Connection connection)
	{
		try
		{
			String ret = super.connectDB(connection);
			// out parameters 1-2, then the inputs: 22 for Bilant1061, 3 for F07/F08
			cstmtBilant1061 = _connection.prepareCall("{? = call duk_loader_s1061.insert_bilant1061(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmtF07 = _connection.prepareCall("{? = call duk_loader_s1061.insert_f07(?,?,?,?)}");
			cstmtValidariFinale = _connection.prepareCall("{? = call duk_loader_s1061.validari_finale(?,?,?)}");
			cstmtEndDeclaratie = _connection.prepareCall("{? = call duk_loader_s1061.end_declaratie(?,?)}");
			return ret;
		} catch (Throwable e)
		{
			// Any failure, including one in super.connectDB, answers its message. Statements
			// prepared before the failure stay set.
			return e.getMessage();
		}
	}

	// runs a prepared insert with out parameters 1-2 and the values from position 3 on
	private String insert(CallableStatement cstmt, String type, String... values)
	{
		try
		{
			cstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
			for (int i = 0; i < values.length; i++)
			{
				// Every value is passed as text, numeric ones too: the raw attribute, not its _f
				// value.
				cstmt.setString(i + 3, values[i]);
			}
			cstmt.execute();
			return establishResults(cstmt, type);
		} catch (Throwable e)
		{
			// A failed call is recorded at level 4.
			return establishResults(e.getMessage(), 4, type);
		}
	}

	public String insertBilant1061(Bilant1061 obj)
	{
		// Values are bound by position from 3 on, so this order must match the parameters of
		// insert_bilant1061.
		return insert(cstmtBilant1061, "bilant1061", obj._luna, obj._an, obj._cui, obj._den, obj._adresa, obj._telefon,
				obj._regCom, obj._caen, obj._bifaMC, obj._tipBIL, obj._codTT, obj._codJJ, obj._codPP, obj._nume_admin,
				obj._nume_intocmit, obj._calit_intocmit, obj._nri_intocmit, obj._nume_auditor, obj._inreg_auditor,
				obj._cui_auditor, obj._totalPlata_A, obj._codLei);
	}

	public String insertF07(F07 obj)
	{
		return insert(cstmtF07, "F07", obj._F07_0652, obj._F08_0522, obj._F08_0532);
	}

	/**
	 * Registers the declaration and answers the name of its archive files (null on an error, which
	 * is recorded); sets _existaZIP.
	 */
	public String validariFinale()
	{
		String type = "validariFinale";
		try
		{
			cstmtValidariFinale.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmtValidariFinale.registerOutParameter(3, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(4, java.sql.Types.VARCHAR);
			cstmtValidariFinale.execute();
			// When execute throws, _existaZIP keeps its previous value.
			_existaZIP = cstmtValidariFinale.getString(4);
			String fileName = cstmtValidariFinale.getString(3);
			establishResults(cstmtValidariFinale, type);
			return fileName;
		} catch (Throwable e)
		{
			establishResults(e.getMessage(), 4, type);
			return null;
		}
	}

	public String endDeclaratie(int err)
	{
		String type = "finalizari declaratie";
		try
		{
			cstmtEndDeclaratie.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtEndDeclaratie.registerOutParameter(2, java.sql.Types.INTEGER);
			// The only input, at position 3 after the two out parameters.
			cstmtEndDeclaratie.setInt(3, err);
			cstmtEndDeclaratie.execute();
			return establishResults(cstmtEndDeclaratie, type);
		} catch (Throwable e)
		{
			return establishResults(e.getMessage(), 4, type);
		}
	}
}
