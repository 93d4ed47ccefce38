/*
 * Drives validation of the s1061 declaration. The constructor registers three tags and their
 * precedence table with the base class. validareStartTag and validareEndTag dispatch on a tag id.
 * Start events reset and read attributes; end events run aggregate checks. At the end of the root,
 * when _writeDB is set, they also store the data through DbAccessImpl and copy the PDF and ZIP
 * attachments into per-year folders. F08 has no object of its own; its events go to the F07 object
 * with tag code 1. finalizareDocument copies the values read into an Info summary.
 */
package melbedor.v1;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import melbedor.Parameters;
import melbedor.Validator;

public class ValidatorImpl extends DECValidatorRoot
{
	/**
	 * Namespace handed to init together with the tag and precedence tables.
	 */
	static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1061:declaratie:v1";

	// taguri
	static final int ID_BILANT1061 = 0;
	/**
	 * The tag ids must match the ids given to the DECTag entries and used in the precedence table.
	 */
	static final int ID_F07 = 1;
	static final int ID_F08 = 2;

	//{TAGURI;}
	// tag-uri
	private static DECTag[] _taguri =
	{
		new DECTag("Bilant1061", ID_BILANT1061, 1, 1, true),
		new DECTag("F07", ID_F07, 1, 1, false),
		new DECTag("F08", ID_F08, 1, 1, false)

	};
	//{/TAGURI;}

	//{TABEL_PRECEDENTA;}
	private static long[] _tabelPrecedenta =
	{
		start(ID_BILANT1061),
		startStart(ID_F07,ID_BILANT1061),
		startEnd(ID_F08, ID_F07),
		endEnd(ID_BILANT1061, ID_F08),
		endStart(ID_F07, ID_F07),
		endStart(ID_F08, ID_F08)
	};
	//{/TABEL_PRECEDENTA;}

	// referintele pentru obiectele de validare
	private DbAccessImpl _dbObj = null;
	/**
	 * Bilant1061.aggregation reaches _F07 through its validator reference, so this field must be
	 * set before the root end tag.
	 */
	Bilant1061 _Bilant1061 = null;
	F07 _F07 = null;

	/**
	 * Registers the tags, the precedence table and the namespace with the base class.
	 */
	public ValidatorImpl()
	{
		//{INIT_TAGURI;}
		init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
		//{/INIT_TAGURI;}
	}

	// prepare document for processing
	public void initializareDocument()
	{
		//{TAG_INITIALIZARE_DOCUMENT;}
		if (_Bilant1061 == null)
		{
			// creare obiect pentru Bilant1061
			_Bilant1061 = new Bilant1061(this, null);
			// The objects are built once, with F07 parented to Bilant1061; later documents reuse
			// them and only refresh their parameters.
			_F07 = new F07(this, _Bilant1061);
		} else
		{
			_Bilant1061.setParams();
			_F07.setParams();
		}
		//{/TAG_INITIALIZARE_DOCUMENT;}
	}

	//{FINALIZARE_DOCUMENT; tip=Bilant1061; prefix=Bilant;}
	// complete document: fill the info with the processed values
	public void finalizareDocument(Info info)
	{
		// Reusable search key for Arrays.binarySearch; the nomenclature arrays must be sorted in
		// the order Nomen compares in, or the lookups give undefined results.
		Parameters.Nomen entry = new Parameters.Nomen();
		int val = 0;
		String text = null;

		// Once getDbAccess has created _dbObj, no Info fields are filled.
		if (_dbObj != null)
		{
			return;
		}

		//{FINALIZARE_DOCUMENT_0LUNA; tip=Bilant1061; prefix=Bilant;}
		info._tipPerioada = "L";
		// luna fills both the month and the period, with period type L.
		info._luna = adjustString(_Bilant1061._luna);
		info._perioada = adjustString(_Bilant1061._luna);
		info._an = adjustString(_Bilant1061._an);
		//{/FINALIZARE_DOCUMENT_0LUNA;}
		if (_extractValuesFlag != 0)
		{
			// In extract mode (flag 1 or 2) only the period fields above are filled.
			return;
		}

		// campurile standard
		info._cif = adjustString(_Bilant1061._cui);
		info._denumire = adjustString(_Bilant1061._den);
		info._adresa = adjustString(_Bilant1061._adresa);
		info._telefon = adjustString(_Bilant1061._telefon);
		info._numeDeclar = adjustString(_Bilant1061._nume_admin);
		info._prenumeDeclar = adjustString(_Bilant1061._nume_intocmit);
		entry._code = (int) _Bilant1061._calit_intocmit_f;
		val = Arrays.binarySearch(_Bilant1061._params._nomenCalits, entry);
		// A negative index means the code is not in the list, so the code stands alone; code 3
		// found with name X becomes "3 - X".
		if (val < 0)
		{
			text = Long.toString(_Bilant1061._calit_intocmit_f);
		} else
		{
			text = Long.toString(_Bilant1061._calit_intocmit_f) + " - " + _Bilant1061._params._nomenCalits[val]._name;
		}
		info._functieDeclar = adjustString(text);
		// The control sum is the raw totalPlata_A string, not its parsed value.
		info._sumaControl = adjustString(_Bilant1061._totalPlata_A);

		// atributele suplimentare
		info.setValue("codLei", adjustString(_Bilant1061._codLei));
		info.setValue("regCom", adjustString(_Bilant1061._regCom));
		info.setValue("caen", adjustString(_Bilant1061._caen));
		info.setValue("bifaMC", adjustString(_Bilant1061._bifaMC));
		info.setValue("tipBIL", adjustString(_Bilant1061._tipBIL));
		info.setValue("codJJ", adjustString(_Bilant1061._codJJ));
		entry._code = (int) _Bilant1061._codPP_f;
		val = Arrays.binarySearch(_Bilant1061._params._nomenProps, entry);
		if (val < 0)
		{
			text = Long.toString(_Bilant1061._codPP_f);
		} else
		{
			text = Long.toString(_Bilant1061._codPP_f) + " - " + _Bilant1061._params._nomenProps[val]._name;
		}
		info.setValue("codPP", adjustString(text));
		info.setValue("calit_intocmit", adjustString(_Bilant1061._calit_intocmit));
		info.setValue("nri_intocmit", adjustString(_Bilant1061._nri_intocmit));
		info.setValue("nume_auditor", adjustString(_Bilant1061._nume_auditor));
		info.setValue("inreg_auditor", adjustString(_Bilant1061._inreg_auditor));
		info.setValue("cui_auditor", adjustString(_Bilant1061._cui_auditor));
	}
	//{/FINALIZARE_DOCUMENT;}

	//{DBACCESS_OVERRIDE; tip=Bilant1061; prefix=bilant;}
	protected DECDbAccessRoot getDbAccess()
	{
		// Each call replaces _dbObj, which validareEndTag and endDeclaratie then use.
		_dbObj = new DbAccessImpl();
		return _dbObj;
	}
	//{/DBACCESS_OVERRIDE;}

	//{TAG_START_VALIDARE; tip=Bilant1061; prefix=Bilant;}
	public int validareStartTag(int index)
	{
		switch (index)
		{
			case ID_BILANT1061:
				_Bilant1061.initialization();
				_Bilant1061.checkTag(Bilant1061.ID_INT_BILANT1061);
				if (_extractValuesFlag == 1)
				{
					// Moving the flag from 1 to 2 ends Bilant1061's early exit, which tests for 1,
					// while finalizareDocument still returns early for any nonzero flag.
					_extractValuesFlag = 2;
				}
				break;
			case ID_F07:
				_F07.initialization();
				_F07.checkTag(F07.ID_INT_F07);
				break;
			case ID_F08:
				// F08 is checked on the F07 object with code 1 and without calling initialization,
				// so the values from F07 and F08 stay on one object.
				_F07.checkTag(1);
				break;
			default:
				break;
		}
		return 0;
	}
	//{/TAG_START_VALIDARE;}

	//{TAG_END_VALIDARE; tip=Bilant1061; prefix=Bilant;}
	public int validareEndTag(int index)
	{
		//{VAR_INTERFETE;}
		String pathSou = null;
		String pathDest = null;
		String fileName = null;
		String savePdf = null;
		String existaZIP = null;
		String prop = null;
		//{/VAR_INTERFETE;}

		// adaugat pentru cazul specific DEC
		long id = 0;
		String cuiSuffix = null;
		// final adaugat
		
		switch (index)
		{
			case ID_BILANT1061:
				// validari aggregate
				_F07.finalChecks();
				_Bilant1061.aggregation(Bilant1061.ID_INT_BILANT1061);

				//{WRITE_DATABASE; tip=Bilant1061; prefix=Bilant;}
				if (_writeDB)
				{
					// _writeDB relies on _dbObj having been created by getDbAccess.
					_dbObj.insertBilant1061(_Bilant1061);
				}
				if (_writeDB)
				{
					_dbObj.insertF07(_F07);
				}
				//{/WRITE_DATABASE;}

				//{VALIDARI_FINALE; tip=Bilant1061; prefix=Bilant;}
				if (_writeDB)
				{
					// The returned name becomes the base name of the copied PDF and ZIP files;
					// _existaZIP records whether a ZIP is declared.
					fileName = _dbObj.validariFinale();
					existaZIP = _dbObj._existaZIP;
				}
				//{/VALIDARI_FINALE;}

				//{MOVE; tip=Bilant1061; prefix=Bilant;}
				if (_writeDB)
				{
					// verificai daca exista un fisier PDF copiati pe server
					id = _info._decId;
					// The last two characters of cui pick a subfolder; cui 123456 gives 56.
					cuiSuffix = _Bilant1061._cui.substring(_Bilant1061._cui.length() - 2);
					pathSou = Params.getProperty("sursaaixPath");
					pathSou = Params.establishPath(pathSou, id, ".pdf");
					pathDest = Params.getProperty("bilantpdfPath_" + _Bilant1061._an);
					if (pathDest != null)
					{
						// For example base /arch, with last two cui characters 56, becomes
						// /arch/S1061/56/ before establishPath and the file name are added.
						pathDest = padPath(padPath(padPath(pathDest) + Validator.DECLARATION_name.toUpperCase()) + cuiSuffix);
						pathDest = Params.establishPath(pathDest, 0, null) + fileName + ".pdf";
					}
					// A missing property or a missing source file is reported with severity 3, and
					// no copy is made.
					if (pathSou == null || !(new File(pathSou)).exists() || pathDest == null)
					{
						addError(3, "", "",
								fillParams("cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte", new Object[]
						{ pathSou, pathDest }), 3);
					} else
					{
						// elimina fisierul destinatie
						if ((new File(pathDest)).exists())
						{
							(new File(pathDest)).delete();
						}
						// copyFile returns null on success and otherwise the text of the
						// exception.
						String rez = copyFile(pathSou, pathDest);
						if (rez != null)
						{
							addError(3, "", "", fillParams(
									"eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@",
									new Object[]
							{ pathSou, pathDest, rez }), 3);
						} else
						{
							// The destination is kept so that the PDF can be deleted again if the
							// ZIP step fails.
							savePdf = pathDest;

							// Verific daca a fost bifat ca are ZIP si copiez ZIP
							if (existaZIP != null && existaZIP.equals("D"))
							{

								pathSou = Params.getProperty("sursaZipPath");
								// The source ZIP folder is the last two digits of the id,
								// zero-padded: id 1203 gives 03 and id 12345 gives 45.
								pathSou = padPath(padPath(pathSou) + (((id%100) < 10) ? "0" : "") + Long.toString(id%100));
								pathSou = Params.establishPath(pathSou, id, ".zip");
								pathDest = Params.getProperty("bilantPath_" + _Bilant1061._an);
								if (pathDest != null)
								{
									pathDest = padPath(padPath(padPath(pathDest) + Validator.DECLARATION_name.toUpperCase()) + cuiSuffix);
									pathDest = Params.establishPath(pathDest, 0, null) + fileName + ".zip";
								}
								// On failure the PDF already copied is deleted, so a PDF is not
								// left without its ZIP.
								if (pathSou == null || !(new File(pathSou)).exists() || pathDest == null)
								{
									addError(3, "", "",
											fillParams("cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", new Object[]
									{ pathSou, pathDest }), 3);
									(new File(savePdf)).delete();
								} else
								{
									// elimina fisierul destinatie
									if ((new File(pathDest)).exists())
									{
										(new File(pathDest)).delete();
									}
									rez = copyFile(pathSou, pathDest);
									// On success the source ZIP is deleted; on failure the copied
									// PDF is removed.
									if (rez != null)
									{
										addError(3, "", "", fillParams(
												"eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[]
										{ pathSou, pathDest, rez }), 3);
										(new File(savePdf)).delete();
									} else
									{
										(new File(pathSou)).delete();
									}

								}
							} else
							{
								// Without a ZIP the copied PDF stays in place, but the missing ZIP
								// is still reported with severity 3.
								addError(3, "", "", fillParams("Bilantul nu contine zip atasat! Zip-ul este obligatoriu!", new Object[]
								{}));
							}
						}
					}
				}
				//{/MOVE;}
				break;
			case ID_F07:
				_F07.aggregation(F07.ID_INT_F07);
				break;
			case ID_F08:
				// End of F08: F07 aggregation again with code 1, matching the start-tag dispatch.
				_F07.aggregation(1);
				break;
			default:
				break;
		}

		return 0;
	}
	//{/TAG_END_VALIDARE;}

	private static String padPath(String path)
	{
		// Adds File.separator only when the path ends with neither slash; null is returned as is,
		// for example "a/b" becomes "a/b" plus the separator.
		return (path != null && !path.endsWith("/") && !path.endsWith("\\")) ? path + File.separator : path;
	}

	private String copyFile(String in, String out)
	{
		// try-with-resources closes both streams; opening the output replaces any existing file.
		try (FileInputStream source = new FileInputStream(in);
				FileOutputStream copy = new FileOutputStream(out))
		{
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = source.read(buf)) != -1)
			{
				copy.write(buf, 0, i);
			}
			return null;

		} catch (Throwable ex)
		{
			// Any Throwable becomes a message string, so callers see failure as a non-null result.
			return ex.toString();
		}
	}

	protected void endDeclaratie(int val)
	{
		// Forwards the end of the declaration to the database object created by getDbAccess.
		_dbObj.endDeclaratie(val);
	}
}
