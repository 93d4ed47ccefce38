/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * base of every ValidatorImpl. It parses the document with the JDK's SAX parser, checks the
 * element structure against the plug-in's tags and precedence table, hands each element to the
 * plug-in and offers the attribute readers the plug-in checks values with.
 */
package dec;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DECValidatorRoot {

	/** Value of the last integer attribute read, else 0. */
	public long _integerValue;
	/** Value of the last date attribute read, else null. */
	public Date _dateValue;
	/** True when the last attribute read is present and passed every check. */
	public boolean _attributeOK;
	/** 1: extraction pass, reading only the period; the plug-in sets 2 once it has it. */
	public int _extractValuesFlag;
	protected boolean _writeDB;
	protected Info _info;

	Object _params;
	List<String> _errors = new ArrayList<>();
	private DECTag[] _tags;
	private final Set<Long> _precedence = new HashSet<>();
	private String _namespace;
	private Attributes _attributes;
	private Set<String> _attributesRead = new LinkedHashSet<>();

	public abstract void initializareDocument();

	public abstract void finalizareDocument(Info info);

	public abstract int validareStartTag(int index);

	public abstract int validareEndTag(int index);

	protected abstract DECDbAccessRoot getDbAccess();

	protected abstract void endDeclaratie(int errorCount);

	protected void init(DECTag[] tags, long[] precedence, String namespace) {
		_tags = tags;
		for (long rule : precedence)
			_precedence.add(rule);
		_namespace = namespace;
	}

	// Precedence rules: each packs the event (start or end of a tag) with the event it may follow.
	private static long event(int tag, boolean end) {
		return 2L * tag + (end ? 1 : 0) + 1;
	}

	private static long pack(long event, long previous) {
		return event << 32 | previous;
	}

	/** The start of tag t may open the document. */
	protected static long start(int t) {
		return pack(event(t, false), 0);
	}

	protected static long startStart(int a, int b) {
		return pack(event(a, false), event(b, false));
	}

	protected static long startEnd(int a, int b) {
		return pack(event(a, false), event(b, true));
	}

	protected static long endStart(int a, int b) {
		return pack(event(a, true), event(b, false));
	}

	protected static long endEnd(int a, int b) {
		return pack(event(a, true), event(b, true));
	}

	/** Thrown to end the parse once the extraction pass has what it needs. */
	private static class Stop extends SAXException {
	}

	void parse(String xmlFile) throws Exception {
		int[] counts = new int[_tags.length];
		DefaultHandler handler = new DefaultHandler() {
			long previous = 0;

			private DECTag step(String name, boolean end) {
				for (DECTag tag : _tags)
					if (tag._name.equals(name)) {
						long current = event(tag._id, end);
						if (!_precedence.contains(pack(current, previous)))
							addError(1, "TAG", name, "element " + name + (end ? " may not end here" : " may not start here"));
						previous = current;
						return tag;
					}
				if (!end)
					addError(1, "TAG", name, "unknown element " + name);
				return null;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if (previous == 0 && !_namespace.equals(uri)) {
					addError(1, "TAG", localName, "namespace " + uri + " instead of " + _namespace);
					// the extraction pass still reads the period, so that the version is known
					if (_extractValuesFlag != 1)
						throw new Stop();
				}
				DECTag tag = step(localName, false);
				if (tag == null)
					return;
				counts[tag._id]++;
				_attributes = attributes;
				validareStartTag(tag._id);
				if (_extractValuesFlag == 2)
					throw new Stop();
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				DECTag tag = step(localName, true);
				if (tag != null)
					validareEndTag(tag._id);
			}
		};
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.newSAXParser().parse(new File(xmlFile), handler);
		} catch (Stop stop) {
			return;
		}
		for (DECTag tag : _tags)
			if (counts[tag._id] < tag._minOccurs || counts[tag._id] > tag._maxOccurs)
				addError(1, "TAG", tag._name, "element " + tag._name + " occurs " + counts[tag._id]
						+ " times, allowed " + tag._minOccurs + " to " + tag._maxOccurs);
	}

	// ---- attributes of the current element

	/** Starts the check of the current element's attributes; the saved list is not needed here. */
	public void initializeAtribList(Object saved) {
		_attributesRead = new LinkedHashSet<>();
	}

	/** Reports each attribute of the element that no reader asked for; returns the names read. */
	public Object finalizeAttribCheck() {
		for (int i = 0; i < _attributes.getLength(); i++) {
			String name = _attributes.getLocalName(i);
			if (!_attributesRead.contains(name))
				addError(1, "ATR", name, "unknown attribute " + name);
		}
		return new ArrayList<>(_attributesRead);
	}

	private String reject(String name, String value, String why) {
		_attributeOK = false;
		addError(1, "ATR", name, name + " (" + value + ") " + why);
		return value;
	}

	/**
	 * type 1 integer (sets _integerValue), 3 date dd.mm.yyyy (sets _dateValue), 4 text; maxLength 0
	 * means no limit; mandatory 1: absent or empty is an error. Returns the text, null when absent.
	 */
	public String nextAttribute(String name, int maxLength, int type, int mandatory) {
		_integerValue = 0;
		_dateValue = null;
		_attributeOK = false;
		_attributesRead.add(name);
		String value = _attributes.getValue("", name);
		if (value == null || value.isEmpty()) {
			if (mandatory == 1)
				reject(name, value, "is mandatory");
			return value;
		}
		if (maxLength > 0 && value.length() > maxLength)
			return reject(name, value, "is longer than " + maxLength);
		if (type == 1) {
			try {
				_integerValue = Long.parseLong(value);
			} catch (NumberFormatException e) {
				return reject(name, value, "is not an integer");
			}
		} else if (type == 3) {
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			format.setLenient(false);
			try {
				_dateValue = value.matches("\\d\\d\\.\\d\\d\\.\\d{4}") ? format.parse(value) : null;
			} catch (ParseException e) {
				// left null
			}
			if (_dateValue == null)
				return reject(name, value, "is not a date dd.mm.yyyy");
		}
		_attributeOK = true;
		return value;
	}

	public String nextAttributeInInterval(long min, long max, String name, int maxLength, int type, int mandatory) {
		String value = nextAttribute(name, maxLength, type, mandatory);
		if (_attributeOK && (_integerValue < min || _integerValue > max))
			reject(name, value, "is not between " + min + " and " + max);
		return value;
	}

	public String nextAttributeInList(String[] list, String name, int maxLength, int type, int mandatory) {
		String value = nextAttribute(name, maxLength, type, mandatory);
		if (_attributeOK && !Arrays.asList(list).contains(value))
			reject(name, value, "is not in the list of allowed values");
		return value;
	}

	/** A CUI: 2 to 10 digits, the last one its control digit. */
	public String nextAttributeAsCui(String name, int mandatory) {
		String value = nextAttribute(name, 10, 4, mandatory);
		if (_attributeOK && !isCui(value))
			reject(name, value, "is not a valid CUI");
		return value;
	}

	/** A CUI, or a 13-digit CNP. */
	public String nextAttributeAsCif(String name, int mandatory) {
		String value = nextAttribute(name, 13, 4, mandatory);
		if (_attributeOK && !isCui(value) && !isCnp(value))
			reject(name, value, "is not a valid CUI or CNP");
		return value;
	}

	private static int controlSum(String value, String weights) {
		int sum = 0;
		int offset = weights.length() - (value.length() - 1);
		for (int i = 0; i < value.length() - 1; i++)
			sum += (value.charAt(i) - '0') * (weights.charAt(offset + i) - '0');
		return sum;
	}

	private static boolean isCui(String value) {
		if (!value.matches("\\d{2,10}"))
			return false;
		int control = controlSum(value, "753217532") * 10 % 11 % 10;
		return control == value.charAt(value.length() - 1) - '0';
	}

	private static boolean isCnp(String value) {
		if (!value.matches("\\d{13}"))
			return false;
		int control = controlSum(value, "279146358279") % 11;
		return (control == 10 ? 1 : control) == value.charAt(12) - '0';
	}

	// ---- errors and helpers

	public void addError(int level, String code, String attribute, String message) {
		_errors.add(level + " " + code + " " + message);
	}

	public void addError(int level, String code, String attribute, String message, int kind) {
		addError(level, code, attribute, message);
	}

	/** Puts String.valueOf(values[i]) in place of each @i@. */
	public String fillParams(String template, Object[] values) {
		for (int i = 0; i < values.length; i++)
			template = template.replace("@" + i + "@", String.valueOf(values[i]));
		return template;
	}

	public String adjustString(String s) {
		return s == null ? "" : s.trim();
	}

	public Object getParams() {
		return _params;
	}
}
