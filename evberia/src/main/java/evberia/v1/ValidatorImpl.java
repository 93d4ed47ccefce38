/*
 * Declares the single Bilant1110 element of the declaration and handles its start and end events.
 * At the start it resets the F10 identification data and reads it. At the end it runs the
 * aggregate rules and, when _writeDB is set, writes to the database and files the PDF and ZIP
 * under names built from the registration details. One F10 and one DbAccessImpl are held per
 * validator and reused. initializareDocument must run before the tag handlers, and getDbAccess
 * before any database step, since both objects start null.
 */
package evberia.v1;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;
import evberia.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ValidatorImpl extends DECValidatorRoot {
	static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1110:declaratie:v1";    
	
	static final int ID_DECLARATIE = 0;

	/**
	 * One tag with id ID_DECLARATIE. The constructor passes this table, the precedence table and
	 * the namespace to init.
	 */
	private static DECTag[] _taguri = {
			new DECTag("Bilant1110", ID_DECLARATIE, 1, 1,
					false), 
	};
	private static long[] _tabelPrecedenta = { 
		start(ID_DECLARATIE),
		endStart(ID_DECLARATIE,ID_DECLARATIE),
	};
	

	DbAccessImpl _dbObj = null; 

	private F10 _identificareF10 = null;
	                       

	public ValidatorImpl() {
		super();
		init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
	}

	public void initializareDocument() {
		// if null, first instance of new F10
		if ( _identificareF10 == null ) {
			// Created once. Later documents keep the same F10 and only refresh its Parameters from
			// the validator.
			_identificareF10 = new F10(this, null);			
		} else {
			_identificareF10.setParams();
		}
	}

	public void finalizareDocument(Info info) {
		info._an = adjustString(_identificareF10.an);
		info._luna = adjustString(_identificareF10.luna);
		// The period is the month value with type fixed to L. The _fax and _mail slots are filled
		// from codPP and caen.
		info._perioada = info._luna;
		info._tipPerioada = "L";
		info._numeDeclar = adjustString(_identificareF10.nume_intocmit);
		info._prenumeDeclar = adjustString(_identificareF10.nume_admin);
		info._functieDeclar = adjustString(_identificareF10.calit_intocmit);
		info._cif = adjustString(_identificareF10.cui);
		info._denumire = adjustString(_identificareF10.den);
		info._adresa = adjustString(_identificareF10.adresa);
		info._telefon = adjustString(_identificareF10.telefon);
		info._fax = adjustString(_identificareF10.codPP);
		info._mail = adjustString(_identificareF10.caen);

		info.setValue("d_modif", adjustString(_identificareF10.d_modif));
		info.setValue("data_I", _identificareF10.data_I);
		info.setValue("data_S", _identificareF10.data_S);
		info.setValue("caenE", adjustString(_identificareF10.caenE));
		info.setValue("d_trim", adjustString(_identificareF10.d_trim));
		info.setValue("nri", adjustString(_identificareF10.nri_intocmit));
		info.setValue("tip_bilant", adjustString(_identificareF10.tipBIL));
		info._sumaControl = adjustString(_identificareF10.totalPlata_A);
	}

	/**
	 * Each call replaces _dbObj, the instance used by validareEndTag and endDeclaratie.
	 */
	protected DECDbAccessRoot getDbAccess() {
		_dbObj = new DbAccessImpl();
		return _dbObj;
	}

	public int validareStartTag(int index) {
		switch (index) {
		case ID_DECLARATIE:
			_identificareF10.initialization();
			_identificareF10.checkTag(ID_DECLARATIE);
			// Flag 1 means extract-only: checkTag has read just the base values, and the flag
			// becomes 2 here.
			if (_extractValuesFlag == 1) {
				_extractValuesFlag = 2;
			}	
			break;
	
		}
		return 0;
	}

	public int validareEndTag(int index) {
		switch (index) {
		case ID_DECLARATIE:
			_identificareF10.aggregation(ID_DECLARATIE);
			if (_writeDB) {
				_dbObj.insertIdentificare(_identificareF10);
			}

			
			long id = -1;
			String data_inregistrare = "";
			String numar_inregistrare = "";
			String pathSou = null;
			String pathDest = null;
			
			String pathSouPdf = null;
			String pathDestPdf = null;

			if ( _writeDB ) {
				_dbObj.validariFinale();	
				id = _dbObj.getId();
				data_inregistrare = _dbObj.getData_inregistrare();
				numar_inregistrare = _dbObj.getNumar_inregistrare();		
				pathSouPdf = Params.getProperty("sursaaixPath") ;
				pathDestPdf = Params.getProperty("bilantpdfPath_2023") ;
				// The PDF source is sursaaixPath/<id>.pdf, with the id returned by validariFinale.
				pathSouPdf = pathSouPdf + "/" + Long.toString(id) + ".pdf";

				// DECLARATION_name without its first character starts the file name, and its
				// upper-case form names a folder. For cui 12345678, an 2023 and luna 12, the path
				// ends .../78/<name>_202312_12345678_<date>_<number>.pdf. cui needs at least two
				// characters for the substring.
				String denumireBilant = Validator.DECLARATION_name.substring(1);
				pathDestPdf = pathDestPdf    + "/" 
									+ Validator.DECLARATION_name.toUpperCase()+ "/"
						            + adjustString(_identificareF10.cui).substring(adjustString(_identificareF10.cui).length()-2) +"/"
							        + denumireBilant + "_" 
						            + adjustString(_identificareF10.an) 
						            + adjustString(_identificareF10.luna) 
						            + "_" 
						            + adjustString(_identificareF10.cui) 
						            + "_" 
						            + data_inregistrare 
						            + "_" 
						            + numar_inregistrare 
						            + ".pdf";

				if ( pathSouPdf != null && new File(pathSouPdf).exists() && pathDestPdf != null ) {
					// A PDF copy failure adds a level-3 error and leaves the switch, so the ZIP
					// step never runs.
					String rez = copyFile(pathSouPdf, pathDestPdf);
					if ( rez != null ) {
						//update erori
						addError(3, "", "", fillParams(
								"eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@", 
								new Object[]{pathSouPdf, pathDestPdf, rez }), 3);	

						break;
					}	

					pathSou = Params.getProperty("sursaZipPath") ;
					pathDest = Params.getProperty("bilantPath_2023") ;
					// subdirector dupa ultimele 2 cifre ale id-ului
					String idd = Long.toString(id % 100);
					idd = (idd.length()==1)?"0"+idd:idd ;
					pathSou = pathSou + "/" + idd + "/" + Long.toString(id) + ".zip";
					pathDest = pathDest    + "/" 
										   + Validator.DECLARATION_name.toUpperCase()+ "/"
										   // ultimele 2 caractere din CUI
										   + adjustString(_identificareF10.cui).substring(adjustString(_identificareF10.cui).length()-2) +"/"
									       + denumireBilant + "_" 
									       + adjustString(_identificareF10.an) 
									       + adjustString(_identificareF10.luna) 
									       + "_" 
									       + adjustString(_identificareF10.cui) 
									       + "_" 
									       + data_inregistrare 
									       + "_" 
									       + numar_inregistrare 
										   + ".zip";
					if ( pathSou != null && new File(pathSou).exists() && pathDest != null ) {
						rez = copyFile(pathSou, pathDest);
					if ( rez != null ) {
						//update erori
						addError(3, "", "", fillParams(
								"eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", 
								new Object[]{pathSou, pathDest, rez }), 3);	
						// On ZIP copy failure, the PDF already copied is deleted so the two files
						// stay paired.
						File f = new File(pathDestPdf);
						f.delete();
						
						break;
					}
					File f  = new File(pathSou);
					// Deleting the source after copying turns the copy into a move. If deletion
					// fails, both copied files are removed.
					boolean success = f.delete();
					
					
					if ( ! success ) {
						//update erori
						addError(3, "", "", fillParams(
								"eroare redenumire sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", 
								new Object[]{pathSou, pathDest, rez }), 3);	
						File fPdf = new File(pathDestPdf);
						fPdf.delete();
						File fZip = new File(pathDest);
						fZip.delete();
						
						break;
					}
					} else {
						addError(3, "", "", fillParams(
								"cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", 
								new Object[]{pathSou, pathDest }), 3);	
						// Without a usable ZIP source, the copied PDF is removed again.
						File f = new File(pathDestPdf);
						f.delete();
					
					}
				
				}
				else {
					addError(3, "", "", fillParams(
							"cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte", 
							new Object[]{pathSouPdf, pathDestPdf }), 3);	
				}
			}
			
			
			break;

		}
		return 0;
	}

	private static String padPath(String path) {
		if ( path.endsWith( "/" ) || path.endsWith( "\\" ) ) {
			return path;
		}
		return path + File.separator;
	}

	/**
	 * Returns null on success and the exception text on failure; both streams are closed either way.
	 */
	public String copyFile(String in, String out) { 
		try (FileInputStream source = new FileInputStream(in);
				FileOutputStream copy = new FileOutputStream(out)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int i = 0;
			// read returns -1 at end of file. Only the i bytes read are written, because the last
			// chunk can be shorter than 1024.
			while ((i = source.read(buf)) != -1) {
				copy.write(buf, 0, i);
			}
		} catch (Throwable e) {
			return e.toString();
		}
		return null; 
	}

	public void endDeclaratie(int val) {
		// Requires getDbAccess to have set _dbObj; the text returned by the call is dropped.
		_dbObj.endDeclaratie(val);
	}
	

}
