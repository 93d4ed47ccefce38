/*
 * Holds the identification block of one declaration. checkTag reads each attribute from the shared
 * validator into a text field and, for numeric or date attributes, into a parsed counterpart.
 * aggregation then checks cross-field rules on the parsed values. ValidatorImpl calls
 * initialization and checkTag at the element start and aggregation at its end. Each parsed value
 * lives in a validator field that the next read overwrites, so every read is followed at once by
 * copying _integerValue or _dateValue.
 */
package evberia.v1;

import dec.DECConst;

import java.util.Calendar;
import java.util.Date;

public class F10 extends DataObjectRoot {
	/**
	 * Sizes the parent's attribute-list array. ID_ID_DEC and ID_ID_F10 are its two slot indexes,
	 * and checkTag works on slot 0 through ValidatorImpl.ID_DECLARATIE.
	 */
	public static final int TAG_COUNT = 2;
	
	public static final int ID_ID_DEC = 0;	
	public static final int ID_ID_F10 = 1;
	
	public static Date _dateLimInf1 = null;
	/**
	 * One Calendar per instance, shared by both date checks in aggregation. It keeps the last date
	 * set, so its time must be set before each field read.
	 */
	Calendar cal = Calendar.getInstance();

	long agg_ID3;

	String luna;
	String an;
	String cui;
	String den;
	String adresa;
	String telefon;
	String caen;
	String caenE;
	String bifaMC; // 0/1
	String tipBIL;
	String codTT;
	String codJJ;
	String codPP;
	String nume_admin;
	String nume_intocmit;
	String calit_intocmit;
	String nri_intocmit;
	String den_audi;
	String nr_audi;
	String cif_audi;
	String totalPlata_A;


	/**
	 * Parsed numeric values, each copied from _validator._integerValue right after the matching
	 * text read.
	 */
	long luna_f;
	long an_f;
	long cui_f;
	long bifaMC_f;
	long bifaDD_f;
	long bifa_art27_f;
	long interes_public_f;
	long codPP_f;
	long calit_intocmit_f;
	long totalPlata_A_f;
	String bifaAA;
	long bifaAA_f;
	String an_i;
	String data_I;// 10
	String data_S;// 10
	String d_trim;
	String d_modif;

	long an_i_f;
	Date data_I_f;
	Date data_S_f;
	long d_modif_f;
	long d_audit_f;
	long d_trim_f;

	
	/**
	 * Aggregate counters that initialization sets to zero for every declaration.
	 */
	long agg_F10_F20_1;
	long agg_F10_F20_2;
	long agg_F10_F20_3;
	long agg_F10_F20_4;
	long agg_F10_F30_1;
	long agg_F10_F30_2;
	long agg_F10_F30_3;
	long agg_F10_F30_11;
	long agg_F10_F30_22;
	long agg_F10_F30_33;
	
	long agg_F10_F30_4;
	long agg_F10_F40_1;
	long agg_F10_F40_2;
	long agg_F10_F40_3;
	long agg_F10_F40_4;
	long agg_F10_F40_5;
	long agg_F10_F40_6;

	
	/**
	 * Instantiere clasa
	 * 
	 * @param validator
	 *            Obiect de tip validator
	 * @param parent
	 *            Parinte obiectului (nivel superior)
	 */
	public F10(ValidatorImpl validator, DataObjectRoot parent) {
		super(validator, parent, TAG_COUNT);
	}

	/**
	 * Validare Tag
	 * 
	 * @param codTag
	 *            cod Tag ce se validează
	 */
	public void checkTag(int codTag) {
		switch (codTag) {
		case ValidatorImpl.ID_DECLARATIE:
			// Begins attribute collection with whatever list slot 0 already holds from an earlier
			// pass.
			startValidation(codTag);
			
			// --------------- ---------
			// luna
			// --------------- ---------
			
			luna = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_2, 
						"luna", 0, 1, 1);
			 // This copy must come right after the read, because the next nextAttributeInInterval
			 // call replaces _integerValue.
			 luna_f = _validator._integerValue;
			// --------------- ---------
			// an
			// --------------- ---------
			an = _validator.nextAttributeInInterval(2023, 2023, 
						"an", 0, 1, 1);
			// The interval 2023 to 2023 accepts only the year 2023, which aggregation then
			// compares with the year of data_S.
			an_f = _validator._integerValue;
			// --------------- ---------
			// an_i
			// --------------- ---------
			an_i = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_4, 
					"an_i", 0, 1, 1);
			an_i_f = _validator._integerValue;
			
			
			// doar extragere valori de baza
			if ( _validator._extractValuesFlag == 1 ) {
				// In extract-only mode (flag 1) only luna, an and an_i are read, and endValidation
				// is not reached. ValidatorImpl moves the flag to 2 once this returns.
				break;
			}


			// --------------- ---------
			// caen
			// --------------- ---------
			caen = _validator.nextAttributeInList(_params._caenList, "caen", 
					4, 4, 1);
			
			// --------------- ---------
			// caenE
			// --------------- ---------
			caenE = _validator.nextAttributeInList(_params._caenList, "caenE", 
					4, 4, 1);
			
			// --------------- ---------
			// bifaMC
			// --------------- ---------
			bifaMC = _validator.nextAttributeInInterval(0, 1, 
					"bifaMC", 0, 1, 1);
			bifaMC_f = _validator._integerValue;
			// --------------- ---------
			// tipBIL
			// --------------- ---------
			tipBIL = _validator.nextAttributeInList(_params._tipBil, "tipBIL", 
					2, 4, 1);

			// --------------- ---------
			// codTT
			// --------------- ---------
			codTT = _validator.nextAttributeInList(_params._judete1, "codTT", 
					2, 4, 1);

			// --------------- ---------
			// codJJ
			// --------------- ---------
			codJJ = _validator.nextAttributeInList(_params._judete2, "codJJ", 
					2, 4, 1);				
			

			// --------------- ---------
			// codPP
			// --------------- ---------
			codPP = _validator.nextAttributeInList(_params._formeProp, "codPP", 
					2, 4, 1);
			
			// --------------- ---------
			// nume_admin
			// --------------- ---------
			nume_admin =_validator.nextAttribute("nume_admin", 
											75,  4, 1);

			// --------------- ---------
			// nume_intocmit
			// --------------- ---------
			nume_intocmit =_validator.nextAttribute("nume_intocmit", 
											75,  4, 1);
			
			// --------------- ---------
			// calit_intocmit
			// --------------- ---------
			calit_intocmit = _validator.nextAttributeInList(_params._calit, "calit_intocmit", 
					2, 4, 1);
			
			// --------------- ---------
			// nri_intocmit
			// --------------- ---------
			nri_intocmit =_validator.nextAttribute("nri_intocmit", 
											15,  4, 0);
			
			// --------------- ---------
			// den_audi
			// --------------- ---------
			den_audi =_validator.nextAttribute("den_audi", 
											75,  4, 0);
			
			// --------------- ---------
			// nr_audi
			// --------------- ---------
			nr_audi =_validator.nextAttribute("nr_audi", 
											50,  4, 0);
			
			// --------------- ---------
			// cif_audi
			// --------------- ---------
			cif_audi = _validator.nextAttributeAsCif("cif_audi", 0);
			 
			
			// --------------- ---------
			// totalPlata_A
			// --------------- ---------
			totalPlata_A = _validator.nextAttributeInInterval(DECConst.M_LONG_15 , DECConst.LONG_15, "totalPlata_A", 
					0, 1, 1);
			// The interval is symmetric around zero, yet aggregation accepts only a parsed value
			// of exactly 0.
			totalPlata_A_f = _validator._integerValue;	
			
			// --------------- ---------
			// cui
			// --------------- ---------
			cui = _validator.nextAttributeAsCui("cui", 1);
			// --------------- ---------
			// den            
			// --------------- ---------
			den = _validator.nextAttribute("den",
						50, 4, 1);			
			
			// --------------- ---------
			// adresa            
			// --------------- ---------
			adresa = _validator.nextAttribute("adresa",
					 200, 4, 0);

			// --------------- ---------
			// telefon          
			// --------------- ---------
			telefon = _validator.nextAttribute("telefon",
						15, 4, 0);	
			
			data_I =_validator.nextAttribute("data_I", 
											10,  3, 1);
			// aggregation reads data_I_f and data_S_f for R2 to R6, so a full pass through these
			// reads must come before aggregation.
			data_I_f = _validator._dateValue;
			
			data_S =_validator.nextAttribute("data_S", 
											10,  3, 1);
			data_S_f = _validator._dateValue;
			
			// d_trim accepts 1 to 4; d_modif and bifaAA accept only 0 or 1.
			d_trim = _validator.nextAttributeInInterval(1, 4, 
						"d_trim", 0, 1, 1);
			d_trim_f = _validator._integerValue;
			
			d_modif = _validator.nextAttributeInInterval(0, 1, 
						"d_modif", 0, 1, 1);
			d_modif_f = _validator._integerValue;
			

			// --------------- ---------
			// bifaAA
			// --------------- ---------
			bifaAA = _validator.nextAttributeInInterval(0, 1, 
										"bifaAA", 0, 1, 1);
			bifaAA_f = _validator._integerValue;			
			// Slot 0 is replaced only when the validator returns a list; otherwise the previous
			// list stays.
			endValidation(codTag);
			
			break;
			
		}
	}
	
	/**
	 * validari agregate
	 * 
	 * @param codTag
	 *            cod Tag ce se validează
	 */
	public void aggregation(int codTag) {
		switch (codTag) {
		case ValidatorImpl.ID_DECLARATIE:
			// ===========================================================
			// R2   luna = |luna din data_S|, 
			// R3   an = |an din data_S|, 
			// R4   an_i =|anul din data_I|,
			// R5   |anul din data_I| >= 2017
			// R6   data_I <= data_S
			// ===========================================================
			
			cal.setTime(data_S_f);	 
			//R2
			  if ( luna_f != cal.get(Calendar.MONTH)+1) { 
					// Calendar.MONTH is zero-based, hence the +1. For data_S of 31.12.2023, MONTH
					// is 11, so luna_f must be 12, and for R3 an_f must be 2023.
					_validator.addError(1, "R2" , "", 
					_validator.fillParams("luna (@0@) = luna din data_S (@1@)",
						new Object[]{luna,data_S}));
			  }
			//R3
			if (  an_f != cal.get( Calendar.YEAR )){ 
				_validator.addError(1, "R3" , "", 
				_validator.fillParams("an (@0@) =anul din data_S (@1@)",
					new Object[]{an,data_S}));
			}
			// From here the calendar holds data_I, and both R4 and R5 read its year.
			cal.setTime(data_I_f);
			//R4
			if (  an_i_f != cal.get( Calendar.YEAR )){ 
				_validator.addError(1, "R4" , "", 
				_validator.fillParams("an_i (@0@) =anul din data_I (@1@)",
					new Object[]{an_i,data_I}));
			}
			//R5
			if (  cal.get( Calendar.YEAR ) < 2017 ){ 
				// For example, data_I in 2016 gives 2016 < 2017 and adds R5, separately from any
				// R4 mismatch.
				_validator.addError(1, "R5" , "", 
				_validator.fillParams("anul din data_I (@0@) >=2017",
					new Object[]{data_I}));
			}
			//R6
			if ( data_S_f.before(data_I_f)) {
				// Fires only when data_S is strictly earlier than data_I, so equal dates pass.
				_validator.addError(1, "R6" , "", 
				_validator.fillParams("data_S (@0@) > data_I (@1@)",
					new Object[]{data_S,data_I}));
			}			
			
			// Suma de control

			if (  totalPlata_A_f != 0 ) {
				// Any non-zero control sum, positive or negative, adds R32 at level 1.
				_validator.addError(1, "R32" , "", 
				_validator.fillParams("Suma de control totalPlata_A(@0@)=0",
					new Object[]{totalPlata_A}));
			}
			
			break;
			
		}
	}
	
	/** Initializare 
	 */
	public void initialization() {
		// Clears the per-declaration values before checkTag, so text read for one document does
		// not carry over into the next.
		agg_F10_F20_1 = 0;
		agg_F10_F20_2 = 0;
		agg_F10_F20_3 = 0;
		agg_F10_F20_4 = 0;
		agg_F10_F30_1 = 0;
		agg_F10_F30_2 = 0;
		agg_F10_F30_3 = 0;
		
		agg_F10_F30_11 = 0;
		agg_F10_F30_22= 0;
		agg_F10_F30_33= 0;
		
		agg_F10_F30_4 = 0;
		agg_F10_F40_1 = 0;
		agg_F10_F40_2 = 0;
		agg_F10_F40_3 = 0;
		agg_F10_F40_4 = 0;
		agg_F10_F40_5 = 0;
		agg_F10_F40_6 = 0;
		agg_ID3 = 0;
		
		
		luna = null;
		an   = null;
		cui   = null;
		den   = null;
		adresa = null;
		telefon    = null;
		caen       = null;
		caenE       = null;
		bifaMC        = null;
		tipBIL     = null;
		codTT       = null;
		codJJ       = null;
		codPP       = null;
		nume_admin     = null;
		nume_intocmit  = null;
		calit_intocmit = null;
		nri_intocmit   = null;
		den_audi       = null;
		nr_audi        = null;
		cif_audi       = null;
		totalPlata_A   = null;

		luna_f = 0;
		an_f   = 0;
		cui_f   = 0;
		bifaMC_f        =0;
		bifaDD_f        =0;
		bifa_art27_f    =0;
		interes_public_f=0;
		codPP_f         =0;
		calit_intocmit_f=0;
		totalPlata_A_f  =0;
		
		bifaAA          =null;
		bifaAA_f        =0;
		data_I          =null;
		data_S          =null;
		d_trim          =null;
		d_modif         =null;
	}

}
