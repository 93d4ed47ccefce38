package melbedor.v1;

import dec.DECConst;

/**
 * The F07 and F08 sections in one object: codTag 0 reads F07, codTag 1 reads F08. Each value is
 * kept as text, integer value (_f) and validity flag (_ok); Bilant1061 uses them in R22.
 */
public class F07 extends DataObjectRoot
{
	// taguri
	public final static int TAG_COUNT = 2;
	/**
	 * Only codTag 0 reads F07. Any other value reads F08, and callers pass 1 for it, since F08 has
	 * no constant of its own.
	 */
	public final static int ID_INT_F07 = 0;

	// valorile campurilor
	String _F07_0652;
	long _F07_0652_f;
	boolean _F07_0652_ok;
	String _F08_0522;
	long _F08_0522_f;
	boolean _F08_0522_ok;
	String _F08_0532;
	long _F08_0532_f;
	boolean _F08_0532_ok;

	public F07(ValidatorImpl validator, DataObjectRoot parent)
	{
		super(validator, parent, TAG_COUNT);
	}

	// validare unitara
	public void checkTag(int codTag)
	{
		startValidation(codTag);
		if (codTag == ID_INT_F07)
		{
			_F07_0652 = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "F07_0652", 0, 1, 0);
			// These are the validator's shared fields, so they are copied right after this
			// attribute's read and before the next one.
			_F07_0652_f = _validator._integerValue;
			_F07_0652_ok = _validator._attributeOK;
		} else
		{
			_F08_0522 = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "F08_0522", 0, 1, 0);
			_F08_0522_f = _validator._integerValue;
			_F08_0522_ok = _validator._attributeOK;

			_F08_0532 = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "F08_0532", 0, 1, 0);
			_F08_0532_f = _validator._integerValue;
			_F08_0532_ok = _validator._attributeOK;
		}
		endValidation(codTag);
	}

	// validari dupa procesarea tagului: F07 and F08 have no rules of their own
	public void aggregation(int codTag)
	{
	}

	// validari dupa procesarea arborelui: the rule over these values, R22, is Bilant1061's
	public void finalChecks()
	{
	}

	// initializarea tagurilor F07 si F08
	public void initialization()
	{
		// This runs only at the start of F07. F08's start calls checkTag(1) with no initialization
		// of its own, so the F08 fields must be cleared here too.
		_F07_0652 = null;
		_F07_0652_f = 0;
		_F07_0652_ok = false;
		_F08_0522 = null;
		_F08_0522_f = 0;
		_F08_0522_ok = false;
		_F08_0532 = null;
		_F08_0532_f = 0;
		_F08_0532_ok = false;
	}
}
