package evberia.v1;

import evberia.Parameters;

/**
 * Base for validated data objects: keeps one attribute list per tag, indexed by tag id, so a tag
 * validated again starts from the list it left behind.
 */
public class DataObjectRoot {

	ValidatorImpl _validator;
	Parameters _params;
	DataObjectRoot _parent;
	Object[] _attribFullList;

	/** Instantiere clasa 
	 * @param validator Obiect de tip validator
	 * @param parent Parinte obiectului (nivel superior)
	 * @param count Numar taguri (mai mult de 1 atribut in obiect)
	 */
	public DataObjectRoot (ValidatorImpl validator, DataObjectRoot parent, int count) {
		_validator = validator;
		_parent = parent;
		_params = (Parameters)_validator.getParams();
		// A count of zero still gets one slot, so tag id 0 can always be indexed.
		if ( count == 0 ) {
			count = 1;
		}
		_attribFullList = new Object[count];
		for ( int i = 0; i < count; i++ ) {
			_attribFullList[i] = null;
		}
	}
	
	/** Instantiere clasa 
	 * @param validator validator Obiect de tip validator
	 * @param parent Parinte obiectului (nivel superior)
	 */
	public DataObjectRoot (ValidatorImpl validator, DataObjectRoot parent) {
		this(validator, parent, 1);
	}


	/**
	 * idTag must be below the count given to the constructor, or the array index throws.
	 */
	protected void startValidation(int idTag) {
		_validator.initializeAtribList(_attribFullList[idTag]);
	}
	
	/**
	 * A null result from finalizeAttribCheck leaves the earlier list for this tag in place rather
	 * than clearing it.
	 */
	protected void endValidation(int idTag) {
		Object fullList = _validator.finalizeAttribCheck();
		if ( fullList != null ) {
			_attribFullList[idTag] = fullList;
		}
	}

	
	public void setParent(DataObjectRoot parent) {
		_parent = parent;
	}

	public void setParams() {
		_params = (Parameters)_validator.getParams();
	}
}
