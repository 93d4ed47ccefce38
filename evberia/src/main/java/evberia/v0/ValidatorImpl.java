/*
 * Drives validation of a declaration whose only tag is Bilant1110, using one F10 object kept
 * across documents. On the start tag it resets the F10 object and checks the identification
 * attributes. On the end tag it runs the cross-field rules and, when _writeDB is set, inserts the
 * data and runs the final database checks. It then moves the source PDF and ZIP to destination
 * paths built from the values those checks return. finalizareDocument copies the F10 values into
 * an Info summary.
 */
package evberia.v0;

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

	private static DECTag[] _taguri = {
		new DECTag("Bilant1110",ID_DECLARATIE,1,1, false)
	};
	private static long[] _tabelPrecedenta = {   start(ID_DECLARATIE),endStart(ID_DECLARATIE, ID_DECLARATIE)
	}; 

	DbAccessImpl _dbObj=null;

	private F10 _identificareF10 = null;
	
	public ValidatorImpl() {
		init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
	}

	/**
	 * The F10 object is created once; later documents reuse it and only refresh its parameter
	 * lists, since validareStartTag clears its fields.
	 */
	public void initializareDocument() {
		if (_identificareF10 == null)
			_identificareF10 = new F10(this, null);
		else
			_identificareF10.setParams ();
	}


	/**
	 * Values are assigned by code, not by name: _numeDeclar gets nume_intocmit, _prenumeDeclar
	 * gets nume_admin, _fax gets codPP and _mail gets caen.
	 */
	public void finalizareDocument(Info info) {

		info._an=adjustString(_identificareF10.an);

		info._luna=adjustString(_identificareF10.luna);
		info._perioada = info._luna;
		info._tipPerioada = "L";

		info._numeDeclar=adjustString(_identificareF10.nume_intocmit);
		info._prenumeDeclar=adjustString(_identificareF10.nume_admin);
		info._functieDeclar=adjustString(_identificareF10.calit_intocmit);
		info._cif=adjustString(_identificareF10.cui);
		info._denumire=adjustString(_identificareF10.den);
		info._adresa=adjustString(_identificareF10.adresa);
		info._telefon=adjustString(_identificareF10.telefon);
		info._fax=adjustString(_identificareF10.codPP);
		info._mail=adjustString(_identificareF10.caen);
		
		info.setValue("d_modif",adjustString(_identificareF10.d_modif));
		// The two dates are passed as read, without adjustString.
		info.setValue("data_I",_identificareF10.data_I);
		info.setValue("data_S",_identificareF10.data_S);
		info.setValue("caenE",adjustString(_identificareF10.caenE));
		info.setValue("d_trim",adjustString(_identificareF10.d_trim));
		info.setValue("nri",adjustString(_identificareF10.nri_intocmit));
		info.setValue("tip_bilant",adjustString(_identificareF10.tipBIL));

		info._sumaControl=adjustString(_identificareF10.totalPlata_A);
	}

	// Conectare la baza de date
	protected DECDbAccessRoot getDbAccess() {
		// Stored in _dbObj for use by validareEndTag and endDeclaratie, so this must run before
		// either of them.
		_dbObj=new DbAccessImpl();
		return _dbObj;
	}

	// Validare/conversie tag
	public int validareStartTag(int index) {
		switch (index) {       
		case	ID_DECLARATIE:
			_identificareF10.initialization();
			_identificareF10.checkTag(F10.ID_ID_DEC);
			if (_extractValuesFlag==1)
				_extractValuesFlag=2;
			break;
			
		}
		return 0;
	}

	//===============================================
	public int validareEndTag (int index) {
		String pathSou,pathDest,pathSouPdf,pathDestPdf;
		String rez;

		switch (index) {
		case ID_DECLARATIE:
			_identificareF10.aggregation(F10.ID_ID_DEC);
			// validariFinale below runs whatever this insert returns.
			if (_writeDB) _dbObj.insertIdentificare (_identificareF10);
		

			long id=-1;
			String data_inregistrare="";
			String numar_inregistrare="";
			pathSou= null;
			pathDest= null;
			pathSouPdf= null;
			pathDestPdf= null;
			if (_writeDB)
			{	_dbObj.validariFinale();
			// These getters return values stored by validariFinale; after a failure there, they
			// may hold earlier values or defaults.
			data_inregistrare=_dbObj.getData_inregistrare();
			numar_inregistrare=_dbObj.getNumar_inregistrare();
			id=_dbObj.getId();
			pathSouPdf=Params.getProperty("sursaaixPath");
			pathDestPdf=Params.getProperty("bilantpdfPath_2018");
			// Example: sursaaixPath /src with id 123 gives /src/123.pdf.
			pathSouPdf=pathSouPdf+"/"+Long.toString(id)+".pdf";
			String denumireBilant=Validator.DECLARATION_name.substring(1);
			// The folder is the last two characters of cui, so a cui shorter than two characters
			// makes substring throw. Example: cui 12345678, an 2023 and luna 06 give
			// <bilantpdfPath_2018>/S1110/78/1110_202306_12345678_<data>_<numar>.pdf.
			pathDestPdf=pathDestPdf+"/"+Validator.DECLARATION_name.toUpperCase()+"/"+
					adjustString(_identificareF10.cui).substring(adjustString(_identificareF10.cui).length()-2)+"/"+
					denumireBilant+"_"+adjustString(_identificareF10.an)+adjustString(_identificareF10.luna)+"_"+
					adjustString(_identificareF10.cui)+"_"+
					data_inregistrare+"_"+
					numar_inregistrare+".pdf";
			if (pathSouPdf!=null&&new File(pathSouPdf).exists()&&pathDestPdf!=null)
			{
				// The ZIP is handled only after the PDF copy succeeds.
				rez=copyFile(pathSouPdf, pathDestPdf);


				if (rez!=null)
				{
					addError (3, "", "", fillParams ("eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@", new Object[] {pathSouPdf,pathDestPdf,rez}),3);
				}else  {
					pathSou=Params.getProperty("sursaZipPath");
					pathDest=Params.getProperty("bilantPath_2018");
					// The source ZIP sits in a two-digit subfolder taken from id mod 100: id 1207
					// gives 07, id 345 gives 45.
					String idd=Long.toString(id%100);
					idd=idd.length()==1?"0"+idd:idd;
					pathSou=pathSou+"/"+idd+"/"+Long.toString(id)+".zip";
					pathDest=pathDest+"/"+Validator.DECLARATION_name.toUpperCase()+"/"+adjustString(_identificareF10.cui).substring(adjustString(_identificareF10.cui).length()-2)+"/"+denumireBilant+"_"+adjustString(_identificareF10.an)+adjustString(_identificareF10.luna)+"_"+
							adjustString(_identificareF10.cui)+"_"+
							data_inregistrare+"_"+
							numar_inregistrare+".zip";
					if (pathSou!=null&&new File(pathSou).exists()&&pathDest!=null)
					{	rez=copyFile(pathSou, pathDest);
					if (rez!=null)
					{
						addError (3, "", "", fillParams ("eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[] {pathSou,pathDest,rez}),3);
						// On a failed ZIP copy, the already copied PDF is deleted from its
						// destination.
						File f= new File(pathDestPdf);
						f.delete();
					}else
					{
						// Deleting the source turns the copy into a move. If the delete fails, the
						// copied PDF and ZIP are removed.
						File f= new File(pathSou);
						boolean success=f.delete();
						if (!success)
						{
							addError (3, "", "", fillParams ("eroare redenumire sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[] {pathSou,pathDest,rez}),3);
							File fPdf= new File(pathDestPdf);
							fPdf.delete();
							File fZip= new File(pathDest);
							fZip.delete();
						}
					}
					}else 
					{
						
						addError (3, "", "", fillParams ("cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", new Object[] {pathSou,pathDest}),3);
					// The PDF copied earlier is deleted here as well.
					File f= new File(pathDestPdf);
					f.delete();
					}					
				}
			}else
			{
				addError (3, "", "", fillParams ("cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte", new Object[] {pathSouPdf,pathDestPdf}),3);				
			}
			}
			break;
		}
		return 0;
	}

	//copy file
	private static String padPath(String path) {
		// Appends the platform separator unless the path already ends with a slash or backslash.
		if (!path.endsWith("/")&&!path.endsWith("\\")) {
			return path+File.separator;
		}else
			return path;

	}

	/**
	 * Returns null on success or the exception's text on any failure, such as a missing source or
	 * a missing destination folder, which FileOutputStream does not create. An existing
	 * destination file is overwritten, and try-with-resources closes both streams.
	 */
	public String copyFile(String in, String out) {
		try (FileInputStream source = new FileInputStream(in);
				FileOutputStream copy = new FileOutputStream(out)) {

			// Transfer bytes de la in la out

			int i=0;
			byte[] buf = new byte[1024];
			while ((i = source.read(buf)) != -1) {
				copy.write(buf, 0, i);
			}
		}catch (Throwable ex) {
			return ex.toString();
		}

		return null;
	}



	public void endDeclaratie(int val)
	{
		// Relies on getDbAccess having set _dbObj.
		_dbObj.endDeclaratie(val);
	}

}
