/*
 * Base for declaration data objects: it keeps the shared validator, its parameter lists, a parent
 * link and one slot per tag for the attribute list built by the validator. startValidation hands a
 * tag's stored list to the validator, and endValidation stores the list returned afterwards, so
 * the two calls must bracket each tag's attribute checks.
 */
package evberia.v0;

import evberia.Parameters;

public class DataObjectRoot {

	ValidatorImpl _validator;
	Parameters _params;
	DataObjectRoot _parent;
	Object _attribFullList[];

	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int tagCount) {
		_validator = validator;
		_parent = parent;
		_params = (Parameters) _validator.getParams();

		// Alocare de memorie pentru lista elementelor complexe:
		if (tagCount == 0) tagCount = 1;
		_attribFullList = new Object[tagCount];
		for (int i = 0; i < tagCount; i++)
			_attribFullList[i] = null;
	}

	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent) {
		this(validator, parent, 1);
	}

	protected void startValidation(int idTag) {
		// Realizare pointer la lista de atribute a elementului curent
		_validator.initializeAtribList(_attribFullList[idTag]);
	}

	protected void endValidation(int idTag) {
		Object fullList = _validator.finalizeAttribCheck();
		// A null result leaves the previously stored list in place.
		if (fullList != null)
			_attribFullList[idTag] = fullList;
	}

	public void setParent(DataObjectRoot parent) {
		_parent = parent;
	}

	public void setParams () {
		_params = (Parameters) _validator.getParams();
	}
}
