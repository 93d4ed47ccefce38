/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * one element of a declaration, with how often it may occur.
 */
package dec;

public class DECTag {
	final String _name;
	final int _id;
	final int _minOccurs;
	final int _maxOccurs;

	/** hasChildren is not read: the precedence table already says which elements may nest. */
	public DECTag(String name, int id, int minOccurs, int maxOccurs, boolean hasChildren) {
		_name = name;
		_id = id;
		_minOccurs = minOccurs;
		_maxOccurs = maxOccurs;
	}
}
