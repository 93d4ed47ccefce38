/*
 * Holds the identification attributes of one declaration. checkTag reads them from the validator,
 * keeping each raw string and, where the validator yields a number or date, the parsed value in a
 * matching _f field. aggregation then applies cross-field rules to those parsed values and reports
 * each failure to the validator. initialization resets the fields, so each declaration is handled
 * by calling initialization, checkTag and aggregation in that order.
 */
package evberia.v0;

import dec.DECConst;

import java.util.Calendar;
import java.util.Date;

public class F10 extends DataObjectRoot {

	/**
	 * TAG_COUNT sizes the per-tag slots in DataObjectRoot; both switch statements here handle only
	 * ID_ID_DEC.
	 */
	public static final int TAG_COUNT = 2;
	public static final int ID_ID_DEC = 0;
	public static final int ID_ID_F10 = 1;
	public static Date _dateLimInf1 = null;

	/**
	 * Reused by aggregation to take the month and year out of the parsed dates.
	 */
	Calendar cal = Calendar.getInstance();

	long agg_ID3;

	String luna,an,cui,den,adresa,telefon,caen,caenE,bifaMC,tipBIL,codTT,codJJ,codPP,nume_admin,
	nume_intocmit,calit_intocmit,nri_intocmit,den_audi,nr_audi,cif_audi,totalPlata_A;
	long luna_f,an_f,cui_f,bifaMC_f,bifaDD_f,bifa_art27_f,interes_public_f,codPP_f,calit_intocmit_f,totalPlata_A_f;
	String bifaAA; long bifaAA_f;
	String an_i,data_I, data_S, d_trim,d_modif;
	long an_i_f;
	Date data_I_f,data_S_f; long d_modif_f,d_audit_f,d_trim_f;
	long agg_F10_F20_1,agg_F10_F20_2,agg_F10_F20_3,agg_F10_F20_4,agg_F10_F30_1,agg_F10_F30_11,
	agg_F10_F30_2,agg_F10_F30_22,agg_F10_F30_3,agg_F10_F30_33,agg_F10_F30_4,agg_F10_F40_1,
	agg_F10_F40_2,agg_F10_F40_3,agg_F10_F40_4,agg_F10_F40_5,agg_F10_F40_6;

	public F10(ValidatorImpl validator, DataObjectRoot parent) {
		super(validator, parent, TAG_COUNT);
	}

	/**
	 * Attributes are read in a fixed order. Each parsed value is taken from _integerValue or
	 * _dateValue immediately after its own call, before the next call can change it.
	 */
	public void checkTag(int codTag) {
		switch (codTag) {
		//---- {Identificare}
		case ID_ID_DEC:
			startValidation (codTag);

			//Validare atribute
			luna=_validator.nextAttributeInInterval(DECConst.LONG_0,DECConst.LONG_2,"luna",0,1,1);
			luna_f=_validator._integerValue;

			an=_validator.nextAttributeInInterval(DECConst.LONG_0,DECConst.LONG_4,"an",0,1,1);
			an_f=_validator._integerValue;

			an_i=_validator.nextAttributeInInterval(DECConst.LONG_0,DECConst.LONG_4,"an_i",0,1,1);
			an_i_f=_validator._integerValue;

			// When the validator is only extracting values, reading stops after luna, an and an_i,
			// and endValidation is skipped for this tag.
			if (_validator._extractValuesFlag == 1)
				return;

			caen=_validator.nextAttributeInList(_params._caenList,"caen",4,4,1);
			caenE=_validator.nextAttributeInList(_params._caenList,"caenE",4,4,1);

			bifaMC=_validator.nextAttributeInInterval(0L, 1L, "bifaMC",0,1,1);
			bifaMC_f=_validator._integerValue;

			tipBIL=_validator.nextAttributeInList(_params._tipBil,"tipBIL",2,4,1);
			codTT=_validator.nextAttributeInList(_params._judete1,"codTT", 2,4, 1);
			codJJ=_validator.nextAttributeInList(_params._judete2,"codJJ", 2,4, 1);
			codPP=_validator.nextAttributeInList(_params._formeProp,"codPP", 2,4, 1);
			nume_admin=_validator.nextAttribute("nume_admin",75, 4, 1);
			nume_intocmit=_validator.nextAttribute("nume_intocmit", 75, 4, 1);
			calit_intocmit=_validator.nextAttributeInList(_params._calit,"calit_intocmit",2,4, 1);
			nri_intocmit=_validator.nextAttribute("nri_intocmit",15, 4, 0);
			den_audi=_validator.nextAttribute("den_audi",75, 4, 0);
			nr_audi=_validator.nextAttribute("nr_audi", 50,4, 0);
			cif_audi=_validator.nextAttributeAsCif("cif_audi",0);
			// The interval runs from DECConst.M_LONG_15 to LONG_15, but aggregation then demands
			// the value be exactly zero.
			totalPlata_A=_validator.nextAttributeInInterval(DECConst.M_LONG_15,DECConst.LONG_15,"totalPlata_A",0,1,1);
			totalPlata_A_f=_validator._integerValue;

			cui=_validator.nextAttributeAsCui("cui", 1);
			den=_validator.nextAttribute("den", 50, 4, 1);
			adresa=_validator.nextAttribute("adresa", 200, 4, 0);
			telefon=_validator.nextAttribute("telefon",15,4, 0);
			// aggregation relies on data_I_f and data_S_f being set here.
			data_I=_validator.nextAttribute("data_I",10,3,1);
			data_I_f=_validator._dateValue;
			data_S=_validator.nextAttribute("data_S",10,3,1);
			data_S_f=_validator._dateValue;
			d_trim=_validator.nextAttributeInInterval(1L,4L,"d_trim",0,1,1);
			d_trim_f=_validator._integerValue;
			d_modif=_validator.nextAttributeInInterval(0L,1L,"d_modif",0,1,1);
			d_modif_f=_validator._integerValue;
			bifaAA=_validator.nextAttributeInInterval(0L,1L,"bifaAA",0,1,1);
			bifaAA_f=_validator._integerValue;


			// Stores the attribute list built for this tag so startValidation can hand it back on
			// the next call.
			endValidation (codTag);
			break;	
		}
	}

	/**
	 * Needs checkTag to have filled data_S_f and data_I_f, because Calendar.setTime throws on a
	 * null date. Every rule is checked even after an earlier one fails.
	 */
	public void aggregation (int codTag) {
		switch (codTag) {
		case ID_ID_DEC:

			//L=Q
			cal.setTime(data_S_f);
			// Calendar.MONTH is zero based, so one is added: a data_S in March yields 2, which
			// becomes 3 before it is compared with luna_f.
			if (luna_f != cal.get(Calendar.MONTH)+1)
				_validator.addError(1,"R2","",_validator.fillParams("luna (@0@) = luna din data_S (@1@)",new Object[]{luna,data_S}));
			//A=H
			if (an_f!=cal.get(Calendar.YEAR))
				_validator.addError(1,"R3","",_validator.fillParams("an (@0@) =anul din data_S (@1@)",new Object[]{an,data_S}));
			//A=B
			cal.setTime(data_I_f);
			// cal now holds data_I, so both this check and the next one use its year. For example,
			// an_i 2018 with a data_I in 2017 raises R4, and that same data_I also passes R5.
			if (an_i_f!=cal.get(Calendar.YEAR))
				_validator.addError(1,"R4","",_validator.fillParams("an_i (@0@) =anul din data_I (@1@)",new Object[]{an_i,data_I}));
			//B>=2017
			if (cal.get(Calendar.YEAR) < 2017)
				_validator.addError(1,"R5","",_validator.fillParams("anul din data_I (@0@) >=2017",new Object[]{data_I}));
			//M>=N
			if (data_S_f.before(data_I_f))
				_validator.addError(1,"R6","",_validator.fillParams("data_S (@0@) > data_I (@1@)",new Object[]{data_S,data_I}));

			if  (totalPlata_A_f!=0) _validator.addError (1,"R32","",_validator.fillParams("Suma de control totalPlata_A(@0@)=0",new Object[]{totalPlata_A}));
			break;
		}

	}

	/**
	 * data_I_f, data_S_f, an_i_f, d_trim_f and d_modif_f are not cleared here and keep their
	 * values until checkTag sets them again.
	 */
	public void initialization() {
		//COUNTERS

		agg_ID3 = 0;
		agg_F10_F20_1 = 0;
		agg_F10_F20_2 = 0;
		agg_F10_F20_3 = 0;
		agg_F10_F20_4 = 0;
		agg_F10_F30_1 = 0;
		agg_F10_F30_2 = 0;
		agg_F10_F30_3 = 0;
		agg_F10_F30_11 = 0;
		agg_F10_F30_22 = 0;
		agg_F10_F30_33 = 0;
		agg_F10_F30_4 = 0;
		agg_F10_F40_1 = 0;
		agg_F10_F40_2 = 0;
		agg_F10_F40_3 = 0;
		agg_F10_F40_4 = 0;
		agg_F10_F40_5 = 0;
		agg_F10_F40_6 = 0;

		luna = null;
		an= null;
		cui = null;
		den = null;
		adresa = null;
		telefon = null;
		caen = null;
		caenE = null;
		bifaMC = null;
		tipBIL = null;
		codTT= null;
		codJJ = null;
		codPP = null;
		nume_admin = null;
		nume_intocmit = null;
		calit_intocmit = null;
		nri_intocmit = null;
		den_audi = null;
		nr_audi = null;
		cif_audi = null;
		totalPlata_A = null;

		luna_f = 0;
		an_f = 0;
		cui_f = 0;
		bifaMC_f = 0;
		bifaDD_f = 0;
		bifa_art27_f = 0;
		interes_public_f = 0;
		codPP_f = 0;
		calit_intocmit_f = 0;
		totalPlata_A_f = 0;

		bifaAA = null;
		bifaAA_f = 0;
		data_I = null;
		data_S = null;
		d_trim = null;
		d_modif = null;
	}
}
