/*
 * Wraps three stored procedures of the duk_loader_s1110 package as prepared callable statements.
 * The first inserts the identification values of an F10 object, the second closes a declaration
 * with an error code, and the third runs final checks. connectDB must run first, because it
 * prepares all three statements. validariFinale copies out parameters 3 to 6 into fields that the
 * getters return afterwards.
 */
package evberia.v0;

import dec.DECDbAccessRoot;

import java.sql.CallableStatement;
import java.sql.Connection;

public class DbAccessImpl extends DECDbAccessRoot {

	private CallableStatement cstmtIdentificare;
	private CallableStatement cstmtEndDeclaratie;
	private CallableStatement cstmtValidariFinale;

	private String data_inregistrare;
	private String numar_inregistrare;
	private String judet;
	private long id;

	public String getData_inregistrare() {
		return data_inregistrare;
	}
	public String getNumar_inregistrare() {
		return numar_inregistrare;
	}
	public long getId() {
		return id;
	}
	public String getJudet() {
		return judet;
	}

	/**
	 * Returns the parent's result, or the exception message if any step fails; statements prepared
	 * after the failing step stay null.
	 */
	public String connectDB(Connection connection) {
		String ret=null;

		try
		{	ret=super.connectDB(connection);	
		cstmtIdentificare = _connection.prepareCall ("{? = call duk_loader_s1110.insert_identificare_2018(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		cstmtEndDeclaratie = _connection.prepareCall ("{? = call duk_loader_s1110.end_declaratie(?, ?)}");
		cstmtValidariFinale = _connection.prepareCall ("{? = call duk_loader_s1110.validari_finale(?,?,?,?,?)}");

		}
		catch (Throwable ex) {
			return ex.getMessage ();
		}
		return ret;

	}

	/**
	 * Parameter 1 is the function's VARCHAR return and parameter 2 an INTEGER out value;
	 * parameters 3 to 27 take F10 strings in the order the procedure lists them. Any exception,
	 * including a null statement left by a failed connectDB, goes to establishResults with level 4
	 * instead of propagating.
	 */
	public String insertIdentificare(F10 obj )
	{	
		String type="identificare";

		try
		{
			cstmtIdentificare.registerOutParameter (1, java.sql.Types.VARCHAR);
			cstmtIdentificare.registerOutParameter (2,java.sql.Types.INTEGER);

			cstmtIdentificare.setString(3, obj.luna);
			cstmtIdentificare.setString(4, obj.an);
			cstmtIdentificare.setString (5,obj.an_i);
			cstmtIdentificare.setString(6, obj.cui);
			cstmtIdentificare.setString (7,obj.den);
			cstmtIdentificare.setString(8, obj.adresa);
			cstmtIdentificare.setString(9, obj.telefon);
			cstmtIdentificare.setString(10, obj.data_I);
			cstmtIdentificare.setString(11, obj.data_S);
			cstmtIdentificare.setString(12, obj.d_trim);
			cstmtIdentificare.setString(13, obj.d_modif);
			cstmtIdentificare.setString(14, obj.caen);
			cstmtIdentificare.setString (15,obj.caenE);
			cstmtIdentificare.setString(16, obj.codPP);
			cstmtIdentificare.setString (17,obj.codTT);
			cstmtIdentificare.setString(18, obj.bifaAA);
			cstmtIdentificare.setString(19, obj.tipBIL);
			cstmtIdentificare.setString(20, obj.nume_admin);
			cstmtIdentificare.setString(21, obj.nume_intocmit);
			cstmtIdentificare.setString (22,obj.calit_intocmit);
			cstmtIdentificare.setString(23, obj.nri_intocmit);
			cstmtIdentificare.setString (24,obj.den_audi);
			cstmtIdentificare.setString(25, obj.nr_audi);
			cstmtIdentificare.setString(26, obj.cif_audi);
			cstmtIdentificare.setString (27,obj.totalPlata_A);


			cstmtIdentificare.execute();

			return establishResults (cstmtIdentificare, type); 
		}
		catch (Throwable ex) {
			return establishResults (ex.getMessage(),4,type);
		}
	}

	/*end declaratie*/
	public String endDeclaratie(int err)
	{
		String type="finalizari declaratie";

		try
		{ cstmtEndDeclaratie.registerOutParameter (1, java.sql.Types.VARCHAR);
		cstmtEndDeclaratie.registerOutParameter (2,java.sql.Types.INTEGER);
		// err is the only input; parameters 1 and 2 carry the outcome that establishResults
		// reports.
		cstmtEndDeclaratie.setInt (3,err);

		cstmtEndDeclaratie.execute ();

		return establishResults (cstmtEndDeclaratie,type);
		}
		catch (Throwable ex) {
			return establishResults (ex.getMessage(),4,type);
		}
	}

	/*validari finale*/
	public String validariFinale()
	{	String type="validariFinale";

		// err and level come from out parameters 1 and 2 after execution.
		String err=null;
		int level=0;

		try{	
			cstmtValidariFinale.registerOutParameter (1, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter (2,java.sql.Types.INTEGER);
			cstmtValidariFinale.registerOutParameter (3,java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter (4,java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter (5,java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter (6,java.sql.Types.INTEGER);

			cstmtValidariFinale.execute();
			err=cstmtValidariFinale.getString (1);
			level = cstmtValidariFinale.getInt(2);
			// These fields keep their values until the next call; an exception midway can leave
			// only some of them updated.
			judet=cstmtValidariFinale.getString (3);
			data_inregistrare=cstmtValidariFinale.getString (4);
			numar_inregistrare=cstmtValidariFinale.getString (5);
			id=cstmtValidariFinale.getInt (6);


			// A null err means no finding, so null is returned without consulting
			// establishResults.
			if (err==null)
				return null;
			else
				return establishResults(err,level,type);

		}
		catch (Throwable ex) {
			return establishResults (ex.getMessage(),4,type);
		}

	}



}
