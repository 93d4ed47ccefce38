package melbedor.v1;

import melbedor.Parameters;

/**
 * Base for validated data objects: keeps one attribute list per tag, indexed by tag id, so a tag
 * validated again starts from the list it left behind.
 */
public class DataObjectRoot
{
	ValidatorImpl _validator;
	Parameters _params;
	DataObjectRoot _parent;
	Object[] _attribFullList;

	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int count)
	{
		_validator = validator;
		_parent = parent;
		_params = (Parameters) _validator.getParams();
		_attribFullList = new Object[Math.max(count, 1)];
	}

	protected void startValidation(int idTag)
	{
		_validator.initializeAtribList(_attribFullList[idTag]);
	}

	// a null result keeps the list already saved for this tag
	protected void endValidation(int idTag)
	{
		Object fullList = _validator.finalizeAttribCheck();
		if (fullList != null)
		{
			_attribFullList[idTag] = fullList;
		}
	}

	// refreshes the lists when the validator reuses this object for another document
	public void setParams()
	{
		_params = (Parameters) _validator.getParams();
	}
}
