/*
 * Holds and checks the attributes of the root Bilant1061 tag. checkTag reads the attributes one at
 * a time from the shared validator in a fixed order. After each read it copies the validator's
 * _integerValue and _attributeOK, so each copy must directly follow its own read. In the extract
 * pass only luna and an are read. aggregation then applies cross-field rules that combine these
 * values with totals from the validator's F07 object, and the static isValid LEI check.
 * initialization clears every field before the tag is read again.
 */
package melbedor.v1;

import dec.DECConst;

public class Bilant1061 extends DataObjectRoot
{
	// taguri
	public final static int TAG_COUNT = 1;
	public final static int ID_INT_BILANT1061 = 0;

	//{TAG_FIELDS;}
	// valorile campurilor
	String _luna;
	/**
	 * Each attribute keeps its raw string, a numeric copy in the _f field for numeric attributes,
	 * and its _ok flag; ValidatorImpl reads these package-private fields directly.
	 */
	long _luna_f;
	boolean _luna_ok;
	String _an;
	long _an_f;
	boolean _an_ok;
	String _cui;
	boolean _cui_ok;
	String _den;
	boolean _den_ok;
	String _adresa;
	boolean _adresa_ok;
	String _telefon;
	boolean _telefon_ok;
	String _regCom;
	boolean _regCom_ok;
	String _caen;
	boolean _caen_ok;
	String _bifaMC;
	long _bifaMC_f;
	boolean _bifaMC_ok;
	String _tipBIL;
	boolean _tipBIL_ok;
	String _codTT;
	long _codTT_f;
	boolean _codTT_ok;
	String _codJJ;
	long _codJJ_f;
	boolean _codJJ_ok;
	String _codPP;
	long _codPP_f;
	boolean _codPP_ok;
	String _nume_admin;
	boolean _nume_admin_ok;
	String _nume_intocmit;
	boolean _nume_intocmit_ok;
	String _calit_intocmit;
	long _calit_intocmit_f;
	boolean _calit_intocmit_ok;
	String _nri_intocmit;
	boolean _nri_intocmit_ok;
	String _nume_auditor;
	boolean _nume_auditor_ok;
	String _inreg_auditor;
	boolean _inreg_auditor_ok;
	String _cui_auditor;
	boolean _cui_auditor_ok;
	String _totalPlata_A;
	long _totalPlata_A_f;
	boolean _totalPlata_A_ok;
	String _codLei;
	boolean _codLei_ok;
	//{/TAG_FIELDS;}


	public Bilant1061(ValidatorImpl validator, DataObjectRoot parent)
	{
		super(validator, parent, TAG_COUNT);
	}

	// validare unitara
	public void checkTag(int codTag)
	{
		// Paired with endValidation at the end of the method, which is not reached when the
		// extract-pass return below is taken.
		startValidation(codTag);

		//{BILANT1061_CHECK; id=integer; tip=B; prefix=Bilant;}
		// atribute
		_luna = _validator.nextAttributeInInterval(12, 12, "luna", 0, 1, 1);
		_luna_f = _validator._integerValue;
		_luna_ok = _validator._attributeOK;

		// an is read before the extract-pass exit so the period is always available; aggregation
		// uses it to turn on the codLei rules from 2022.
		_an = _validator.nextAttributeInInterval(2016, 2100, "an", 0, 1, 1);
		_an_f = _validator._integerValue;
		_an_ok = _validator._attributeOK;

		// pasul 1: sub-tagurile nu se valideaza
		if (_validator._extractValuesFlag == 1)
		{
			// In the extract pass (flag 1) reading stops here; ValidatorImpl then moves the flag
			// to 2.
			return;
		}

		// atribute
		_codLei = _validator.nextAttribute("codLei", 20, 4, 0);
		_codLei_ok = _validator._attributeOK;

		_cui = _validator.nextAttributeAsCui("cui", 1);
		_cui_ok = _validator._attributeOK;

		_den = _validator.nextAttribute("den", 50, 4, 0);
		_den_ok = _validator._attributeOK;

		_adresa = _validator.nextAttribute("adresa", 200, 4, 0);
		_adresa_ok = _validator._attributeOK;

		_telefon = _validator.nextAttribute("telefon", 20, 4, 0);
		_telefon_ok = _validator._attributeOK;

		_regCom = _validator.nextAttribute("regCom", 18, 4, 1);
		_regCom_ok = _validator._attributeOK;

		// caen must be one of _params._coduriCaen; tipBIL and the list-based numeric codes below
		// work the same way against their own lists.
		_caen = _validator.nextAttributeInList(_params._coduriCaen, "caen", 4, 4, 1);
		_caen_ok = _validator._attributeOK;

		_bifaMC = _validator.nextAttributeInInterval(0, 1, "bifaMC", 0, 1, 1);
		_bifaMC_f = _validator._integerValue;
		_bifaMC_ok = _validator._attributeOK;

		_tipBIL = _validator.nextAttributeInList(_params._tipBil, "tipBIL", 2, 4, 1);
		_tipBIL_ok = _validator._attributeOK;

		_codTT = _validator.nextAttributeInList(_params._listaCodJud, "codTT", 0, 1, 1);
		// The numeric value is kept because R13.1 compares codTT with codJJ as numbers.
		_codTT_f = _validator._integerValue;
		_codTT_ok = _validator._attributeOK;

		_codJJ = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_2, "codJJ", 0, 1, 1);
		_codJJ_f = _validator._integerValue;
		_codJJ_ok = _validator._attributeOK;

		_codPP = _validator.nextAttributeInList(_params._nomenProp, "codPP", 0, 1, 1);
		_codPP_f = _validator._integerValue;
		_codPP_ok = _validator._attributeOK;

		_nume_admin = _validator.nextAttribute("nume_admin", 75, 4, 1);
		_nume_admin_ok = _validator._attributeOK;

		_nume_intocmit = _validator.nextAttribute("nume_intocmit", 75, 4, 1);
		_nume_intocmit_ok = _validator._attributeOK;

		_calit_intocmit = _validator.nextAttributeInList(_params._nomenCalit, "calit_intocmit", 0, 1, 1);
		_calit_intocmit_f = _validator._integerValue;
		_calit_intocmit_ok = _validator._attributeOK;

		_nri_intocmit = _validator.nextAttribute("nri_intocmit", 15, 4, 0);
		_nri_intocmit_ok = _validator._attributeOK;

		_nume_auditor = _validator.nextAttribute("nume_auditor", 75, 4, 0);
		_nume_auditor_ok = _validator._attributeOK;

		_inreg_auditor = _validator.nextAttribute("inreg_auditor", 50, 4, 0);
		_inreg_auditor_ok = _validator._attributeOK;

		_cui_auditor = _validator.nextAttributeAsCui("cui_auditor", 0);
		_cui_auditor_ok = _validator._attributeOK;

		// The numeric value feeds rule R22, which compares it with totals taken from F07.
		_totalPlata_A = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "totalPlata_A", 0, 1, 1);
		_totalPlata_A_f = _validator._integerValue;
		_totalPlata_A_ok = _validator._attributeOK;



		//{/BILANT1061_CHECK;}

		endValidation(codTag);
	}


	// validare LEI: lungime, sintaxa si cifre de control (mod 97)
	public static boolean isValid(String leiCode)
	{
		// LEI check: exactly 20 characters, the last two digits, the first 18 uppercase letters or
		// digits, and a mod 97 checksum. A null code is invalid.
		return leiCode != null && leiCode.length() == 20 && Character.isDigit(leiCode.charAt(18)) && Character.isDigit(leiCode.charAt(19))
				&& isUppercaseAlphanumeric(leiCode.substring(0, 18)) && isChecksumValid(leiCode);
	}

	/**
	 * Null or empty input is rejected. Character.isUpperCase accepts any Unicode uppercase letter,
	 * not only A to Z.
	 */
	private static boolean isUppercaseAlphanumeric(CharSequence cs)
	{
		if (cs == null || cs.length() == 0)
		{
			return false;
		}
		for (int i = 0, sz = cs.length(); i < sz; i++)
		{
			char c = cs.charAt(i);
			if (!Character.isUpperCase(c) && !Character.isDigit(c))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Folds the whole code into a running remainder modulo 97. Each digit adds one decimal place
	 * and each letter adds two, so the remainder stays below 97 and m*100+35 cannot overflow.
	 */
	private static boolean isChecksumValid(String leiCode)
	{
		long m = 0;
		for (int i = 0; i < leiCode.length(); i++)
		{
			char c = leiCode.charAt(i);
			if (c >= '0' && c <= '9')
			{
				// Digit step: m=1 and digit '2' give (10+2)%97 = 12.
				m = ((m * 10) + (c - '0')) % 97;
			} else
			{
				// A letter counts as its two-digit value, with 'A' as 10: m=3 and 'B' (11) give
				// 311%97 = 20.
				m = ((m * 100) + (c - 'A' + 10)) % 97;
			}
		}
		// The code is valid only when the final remainder is exactly 1.
		return m == 1;
	}

	// validari dupa procesarea arborelui, preluare proprietati atribute
	public void aggregation(int codTag)
	{
		// regula specifica centralizeaza toate celelalte reguli generate
		//{BILANT1061_AGGREGATION; id=integer; tip=B; prefix=Bilant;}
		F07 f07 = _validator._F07;
		long leftValue = 0;
		long rightValue = 0;

		// R13.1: when bifaMC is 0, codJJ must equal codTT; for example codTT 12 with codJJ 13 adds
		// the error.
		leftValue = _bifaMC_f;
		rightValue = 0;
		if (leftValue == rightValue)
		{
			long leftValue1 = _codJJ_f;
			long rightValue1 = _codTT_f;
			if (leftValue1 != rightValue1)
			{
				_validator.addError(1, "R13.1", "", _validator.fillParams("Daca bifaMC (@0@) = 0 (@1@) atunci codJJ (@2@) = codTT (@3@)", new Object[]
				{ Long.toString(leftValue), Long.toString(rightValue), Long.toString(leftValue1), Long.toString(rightValue1) }));
			}
		}

		// R13.2: any nonzero bifaMC requires codJJ to be 61, whatever codTT holds.
		leftValue = _bifaMC_f;
		rightValue = 0;
		if (leftValue != rightValue)
		{
			long leftValue1 = _codJJ_f;
			long rightValue1 = 61;
			if (leftValue1 != rightValue1)
			{
				_validator.addError(1, "R13.2", "", _validator.fillParams("Daca bifaMC (@0@) <> 0 (@1@) atunci codJJ (@2@) = 61 (@3@)", new Object[]
				{ Long.toString(leftValue), Long.toString(rightValue), Long.toString(leftValue1), Long.toString(rightValue1) }));
			}
		}

		// R22 example: F07_0652=1000, F08_0522=200 and F08_0532=50 give 1150, so totalPlata_A must
		// be 1150.
		leftValue = _totalPlata_A_f;
		rightValue = f07._F07_0652_f + f07._F08_0522_f - f07._F08_0532_f;
		if (leftValue != rightValue)
		{
			_validator.addError(1, "R22", "", _validator.fillParams("totalPlata_A (@0@) = F07_0652 +  (F08_0522 - F08_0532 ) (@1@)", new Object[]
			{ Long.toString(leftValue), Long.toString(rightValue) }));
		}

		// regulile pentru codLei
		if (_an_f >= 2022)
		{
			// 14 - R14a
			if (_codLei != null && !_codLei.matches("^[0-9A-Z]{18}[0-9]{2}$"))
			{
				// Applies only from year 2022 and only when codLei was supplied; it requires 18
				// characters from A-Z or 0-9 followed by two digits.
				_validator.addError(1, "R14a", "", _validator.fillParams("codLei (@0@) trebuie sa corespunda expresiei /^[0-9A-Z]{18}[0-9]{2}$/", new Object[]
				{ _codLei }));
			}
			//R-14-aa
			if (_codLei != null && !isValid(_codLei))
			{
				// A code that fails the pattern also fails isValid, so it gets both R14a and
				// R14aa; a code that fits the pattern can still fail here on the mod 97 checksum.
				_validator.addError(1, "R14aa", "", _validator.fillParams("codLei (@0@) trebuie sa aiba lungimea strict 20 de caratere si sa respecte sintaxa si cifre de control", new Object[]
				{ _codLei }));		
			}
		}
		//{/BILANT1061_AGGREGATION;}
	}

	// initializarea tagului
	public void initialization()
	{
		//{BILANT1061_INIT; id=integer; tip=B; prefix=Bilant;}
		_luna = null;
		// Every field goes back to null, 0 or false, so an attribute missing from the next
		// document cannot keep a value from the previous one; ValidatorImpl calls this right
		// before checkTag.
		_luna_f = 0;
		_luna_ok = false;
		_an = null;
		_an_f = 0;
		_an_ok = false;
		_cui = null;
		_cui_ok = false;
		_den = null;
		_den_ok = false;
		_adresa = null;
		_adresa_ok = false;
		_telefon = null;
		_telefon_ok = false;
		_regCom = null;
		_regCom_ok = false;
		_caen = null;
		_caen_ok = false;
		_bifaMC = null;
		_bifaMC_f = 0;
		_bifaMC_ok = false;
		_tipBIL = null;
		_tipBIL_ok = false;
		_codTT = null;
		_codTT_f = 0;
		_codTT_ok = false;
		_codJJ = null;
		_codJJ_f = 0;
		_codJJ_ok = false;
		_codPP = null;
		_codPP_f = 0;
		_codPP_ok = false;
		_nume_admin = null;
		_nume_admin_ok = false;
		_nume_intocmit = null;
		_nume_intocmit_ok = false;
		_calit_intocmit = null;
		_calit_intocmit_f = 0;
		_calit_intocmit_ok = false;
		_nri_intocmit = null;
		_nri_intocmit_ok = false;
		_nume_auditor = null;
		_nume_auditor_ok = false;
		_inreg_auditor = null;
		_inreg_auditor_ok = false;
		_cui_auditor = null;
		_cui_auditor_ok = false;
		_totalPlata_A = null;
		_totalPlata_A_f = 0;
		_totalPlata_A_ok = false;
		_codLei = null;
		_codLei_ok = false;
		//{/BILANT1061_INIT;}
	}
}
