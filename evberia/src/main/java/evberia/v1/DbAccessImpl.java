/*
 * Wraps three stored-function calls behind the connection inherited from DECDbAccessRoot:
 * inserting F10 identification data, closing a declaration with an error value, and running final
 * validations. connectDB must run first, because it prepares the statements the other methods
 * reuse; before that they are null and each call ends in its catch block. Values from
 * validariFinale are kept in fields and exposed by the getters.
 */
package evberia.v1;

import dec.DECDbAccessRoot;

import java.sql.CallableStatement;
import java.sql.Connection;

public class DbAccessImpl extends DECDbAccessRoot {

	private CallableStatement cstmtIdentificare;
	private CallableStatement cstmtEndDeclaratie;
	private CallableStatement cstmtValidariFinale;
	/**
	 * These four fields are written only by validariFinale. Until it runs they keep null and 0,
	 * and each later run overwrites them.
	 */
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
		return this.id;
	}
	
	public String getJudet() {
		return this.judet;
	}
	
	public DbAccessImpl () {
		super();
	}
	
	@Override
	public String connectDB(Connection connection) {
		String ret = null;
		
		try {
			// The parent opens the connection first. A failure here or in any prepareCall returns
			// the exception message instead of the parent's result.
			ret = super.connectDB(connection);
			
			// Placeholder 1 is the function's return value. The remaining positions are bound by
			// index in insertIdentificare, so adding or reordering an argument means renumbering
			// every setString there.
			cstmtIdentificare = _connection.prepareCall("{? = call duk_loader_s1110.insert_identificare_2023(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");			
			cstmtEndDeclaratie = _connection.prepareCall("{? = call duk_loader_s1110.end_declaratie(?, ?)}");
			cstmtValidariFinale = _connection.prepareCall("{? = call duk_loader_s1110.validari_finale(?,?,?,?,?)}");
			
			return ret;
		} catch (Throwable e) {
			return e.getMessage();
		}
	}
	
	public String insertIdentificare(F10 obj) {

		String type = "identificare";

		try {
			// Positions 1 and 2 are the text and integer results handed to establishResults.
			// Inputs start at 3 in F10 field order, all bound as strings.
			cstmtIdentificare.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtIdentificare.registerOutParameter(2, java.sql.Types.INTEGER);
			
			cstmtIdentificare.setString(3, obj.luna);
			cstmtIdentificare.setString(4, obj.an);
			cstmtIdentificare.setString(5, obj.an_i);			
			cstmtIdentificare.setString(6, obj.cui);
			cstmtIdentificare.setString(7,  obj.den);
			cstmtIdentificare.setString(8, obj.adresa);			
			cstmtIdentificare.setString(9,  obj.telefon);
			cstmtIdentificare.setString(10, obj.data_I);
			cstmtIdentificare.setString(11, obj.data_S);
			cstmtIdentificare.setString(12, obj.d_trim);
			cstmtIdentificare.setString(13, obj.d_modif);
			cstmtIdentificare.setString(14, obj.caen);
			cstmtIdentificare.setString(15,  obj.caenE);			
			cstmtIdentificare.setString(16, obj.codPP);
			cstmtIdentificare.setString(17, obj.codTT);
			cstmtIdentificare.setString(18, obj.bifaAA);
			cstmtIdentificare.setString(19, obj.tipBIL);
			cstmtIdentificare.setString(20,  obj.nume_admin);			
			cstmtIdentificare.setString(21,  obj.nume_intocmit);
			cstmtIdentificare.setString(22, obj.calit_intocmit);
			cstmtIdentificare.setString(23, obj.nri_intocmit);
			cstmtIdentificare.setString(24, obj.den_audi);
			cstmtIdentificare.setString(25, obj.nr_audi);
			cstmtIdentificare.setString(26,  obj.cif_audi);			
			cstmtIdentificare.setString(27, obj.totalPlata_A);

			cstmtIdentificare.execute();
			return establishResults(cstmtIdentificare, type);
			
		} catch (Throwable e) {
			// Any failure, including a statement that was never prepared, is reported at level 4
			// with the exception message.
			return establishResults(e.getMessage(), 4, type);			
		}
	}
	
	public String endDeclaratie(int err) {

		String type = "finalizari declaratie";

		try {
			cstmtEndDeclaratie.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtEndDeclaratie.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmtEndDeclaratie.setInt(3, err);
			cstmtEndDeclaratie.execute();
			return establishResults(cstmtEndDeclaratie, type);
			
		} catch (Throwable e) {
			return establishResults(e.getMessage(), 4, type);			
		}
	}
	
	public String validariFinale() {

		String type = "validariFinale";

		String err = null;
		int level = 0;
		
		try {
			cstmtValidariFinale.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmtValidariFinale.registerOutParameter(3, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(4, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(5, java.sql.Types.VARCHAR);
			// All six positions are outputs: message, level, judet, registration date,
			// registration number and id.
			cstmtValidariFinale.registerOutParameter(6, java.sql.Types.INTEGER);
			cstmtValidariFinale.execute();
			err = cstmtValidariFinale.getString(1);
			level = cstmtValidariFinale.getInt(2);
			this.judet = cstmtValidariFinale.getString(3);
			this.data_inregistrare = cstmtValidariFinale.getString(4);
			this.numar_inregistrare = cstmtValidariFinale.getString(5);
			// getInt limits the id to int range before it is stored in the long field.
			this.id = cstmtValidariFinale.getInt(6);
			
			// A null message means no findings, so the method returns null without calling
			// establishResults; the registration fields are still kept.
			if (err == null) return null;
			
			return establishResults(err, level, type);
			
		} catch (Throwable e) {
			return establishResults(e.getMessage(),  4, type);			
		}
	}
}
