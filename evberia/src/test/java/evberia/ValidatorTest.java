/*
 * Checks the s1110 validator by writing a small XML document into a temporary folder, changing its
 * root attributes by name, and comparing the error lines that parseDocument returns and the
 * summary it fills in info. document builds a valid declaration of the 2018 form, and validate
 * runs it without a database connection. The nested Loading tests set the dec.config system
 * property to a generated settings file and clear earlier rows from duk_loader_s1110.identificare.
 * They then pass a live connection, so the declaration is also stored and its PDF and ZIP
 * archived. Each error line starts with a number and then a category such as ATR, R, TAG, DB or
 * VER.
 */
package evberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dec.Info;

class ValidatorTest {

	/**
	 * JUnit gives each test a fresh folder, so the fixed name s1110.xml never clashes between
	 * tests; within one test, each call to document overwrites the same file.
	 */
	@TempDir
	Path dir;

	/**
	 * Each parseDocument call writes into this object, so a test's summary assertions read what
	 * its last validation left there.
	 */
	final Info info = new Info();

	/** A valid s1110 document of the 2018 form, with attributes replaced by name/value pairs (null drops one). */
	Path document(String... changes) throws IOException {
		// A LinkedHashMap keeps the valid attributes in their listed order. A change to a known
		// name replaces its value in place, and a new name such as extra is appended last; this
		// fixes the order of the asserted ATR lines.
		Map<String, String> attributes = new LinkedHashMap<>();
		String[] valid = { "luna", "12", "an", "2018", "an_i", "2018", "caen", "6201", "caenE", "6202", "bifaMC", "0",
				"tipBIL", "BS", "codTT", "12", "codJJ", "12", "codPP", "22", "nume_admin", "Popescu Ion",
				"nume_intocmit", "Ionescu Maria", "calit_intocmit", "11", "nri_intocmit", "12345",
				"cif_audi", "1800101221144", "totalPlata_A", "0", "cui", "18547290", "den", "Exemplu SRL",
				"adresa", "Str. Lunga 1, Cluj", "telefon", "0264123456", "data_I", "01.07.2018",
				"data_S", "31.12.2018", "d_trim", "4", "d_modif", "0", "bifaAA", "0" };
		for (int i = 0; i < valid.length; i += 2)
			attributes.put(valid[i], valid[i + 1]);
		// Changes are read as name/value pairs, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < changes.length; i += 2)
			attributes.put(changes[i], changes[i + 1]);
		StringBuilder xml = new StringBuilder("<Bilant1110 xmlns=\"mfp:anaf:dgti:s1110:declaratie:v1\"");
		attributes.forEach((name, value) -> {
			// A null value keeps the name in the map but writes nothing, which is how telefon is
			// dropped below.
			if (value != null)
				xml.append(' ').append(name).append("=\"").append(value).append('"');
		});
		Path file = dir.resolve("s1110.xml");
		// The root closes itself, so there are no child elements unless a test rewrites this
		// closing />.
		Files.writeString(file, xml.append("/>").toString());
		return file;
	}

	List<String> validate(String... changes) throws IOException {
		// Passing null as the connection keeps these checks away from the database; the Loading
		// tests pass a real one.
		return new Validator().parseDocument(document(changes).toString(), info, null);
	}

	/**
	 * Moves month, both years and both period dates into the first half of 2023, which selects the
	 * 2023 form.
	 */
	static String[] form2023 = { "luna", "06", "an", "2023", "an_i", "2023", "data_I", "01.01.2023", "data_S", "30.06.2023" };

	@Test
	void validatesA2018Declaration() throws IOException {
		assertEquals(List.of(), validate());
	}

	@Test
	void validatesA2023DeclarationWhoseYearMustBe2023() throws IOException {
		assertEquals(List.of(), validate(form2023));
		// Moving the same period to 2024 leaves one error, the range check on an, whose bounds
		// 2023 and 2023 show that this form takes a single year.
		List<String> errors = validate("luna", "06", "an", "2024", "an_i", "2024", "data_I", "01.01.2024", "data_S", "30.06.2024");
		assertEquals(List.of("1 ATR an (2024) is not between 2023 and 2023"), errors);
	}

	@Test
	void fillsTheSummary() throws IOException {
		validate();
		// The summary fields do not follow their names: nume_intocmit lands in _numeDeclar,
		// nume_admin in _prenumeDeclar, codPP in _fax, caen in _mail and totalPlata_A in
		// _sumaControl.
		assertEquals("2018", info._an);
		assertEquals("12", info._luna);
		assertEquals("L", info._tipPerioada);
		assertEquals("Ionescu Maria", info._numeDeclar);
		assertEquals("Popescu Ion", info._prenumeDeclar);
		assertEquals("11", info._functieDeclar);
		assertEquals("18547290", info._cif);
		assertEquals("Exemplu SRL", info._denumire);
		assertEquals("22", info._fax);
		assertEquals("6201", info._mail);
		assertEquals("0", info._sumaControl);
		// The remaining values appear under other keys (nri_intocmit as nri, tipBIL as
		// tip_bilant). Comparing toString also ties the assertion to the map's iteration order.
		assertEquals("{d_modif=0, data_I=01.07.2018, data_S=31.12.2018, caenE=6202, d_trim=4, nri=12345, tip_bilant=BS}",
				info._values.toString());
	}

	@Test
	void appliesTheRulesOfTheDeclaration() throws IOException {
		// Each change breaks one rule. Month 11 against a data_S in December gives R2, data_S in
		// 2015 against an 2018 gives R3, and an_i 2017 against data_I in 2016 gives R4. data_I
		// before 2017 gives R5, data_S before data_I gives R6, and totalPlata_A -1 gives R32.
		List<String> errors = validate("luna", "11", "an_i", "2017", "data_I", "01.01.2016", "data_S", "31.12.2015", "totalPlata_A", "-1");
		assertEquals(List.of("1 R2 luna (11) = luna din data_S (31.12.2015)", "1 R3 an (2018) =anul din data_S (31.12.2015)",
				"1 R4 an_i (2017) =anul din data_I (01.01.2016)", "1 R5 anul din data_I (01.01.2016) >=2017",
				"1 R6 data_S (31.12.2015) > data_I (01.01.2016)", "1 R32 Suma de control totalPlata_A(-1)=0"), errors);
		// the bounds themselves pass: a period starting in 2017, a period of one day
		assertEquals(List.of(), validate("an_i", "2017", "data_I", "01.01.2017"));
		assertEquals(List.of(), validate("data_I", "31.12.2018"));
	}

	@Test
	void checksEachAttribute() throws IOException {
		// Only ATR lines are kept, because some changes, such as luna 100 or the impossible
		// data_I, also break R rules. The expected order follows the attribute order of document,
		// not the order of the changes. The identifiers differ from the valid ones only in their
		// last digit.
		assertEquals(List.of("1 ATR luna (100) is not between 0 and 99", "1 ATR caen (6200) is not in the list of allowed values",
				"1 ATR codTT (41) is not in the list of allowed values", "1 ATR nume_admin () is mandatory",
				"1 ATR cif_audi (1800101221145) is not a valid CUI or CNP", "1 ATR cui (18547291) is not a valid CUI",
				"1 ATR den (" + "x".repeat(51) + ") is longer than 50", "1 ATR data_I (31.02.2018) is not a date dd.mm.yyyy",
				"1 ATR bifaAA (a) is not an integer", "1 ATR unknown attribute extra"),
				validate("caen", "6200", "codTT", "41", "luna", "100", "nume_admin", "", "cif_audi", "1800101221145",
						"cui", "18547291", "den", "x".repeat(51), "data_I", "31.02.2018", "bifaAA", "a", "extra", "1")
						.stream().filter(e -> e.contains(" ATR ")).toList());
		// a CUI also passes as cif_audi; an absent optional attribute is no error
		assertEquals(List.of(), validate("cif_audi", "14399840", "telefon", null));
	}

	@Test
	void anEmptyMandatoryValueIsReportedNotFatal() throws IOException {
		// The empty value gives one ATR line, validation carries on, and the empty text still
		// reaches _denumire.
		assertEquals(List.of("1 ATR den () is mandatory"), validate("den", ""));
		assertEquals("", info._denumire);
	}

	@Test
	void checksTheDocumentStructure() throws IOException {
		Path file = dir.resolve("nested.xml");
		// Turning the self-closing root into an open element inserts a child; an unknown child
		// gives exactly one TAG line.
		Files.writeString(file, Files.readString(document()).replace("/>", "><Other/></Bilant1110>"));
		assertEquals(List.of("1 TAG unknown element Other"), new Validator().parseDocument(file.toString(), info, null));
		// A nested Bilant1110 is a known element in a place it may not start; only the first line
		// is asserted.
		Files.writeString(file, Files.readString(document()).replace("/>", "><Bilant1110/></Bilant1110>"));
		assertEquals("1 TAG element Bilant1110 may not start here", new Validator().parseDocument(file.toString(), info, null).get(0));

		// Changing only the version suffix of the namespace gives one TAG line naming both
		// namespaces; this run gets a new Info.
		Files.writeString(file, Files.readString(document()).replace("s1110:declaratie:v1", "s1110:declaratie:v9"));
		assertEquals(List.of("1 TAG namespace mfp:anaf:dgti:s1110:declaratie:v9 instead of mfp:anaf:dgti:s1110:declaratie:v1"),
				new Validator().parseDocument(file.toString(), new Info(), null));
	}

	/** Loading: the database of stubs/db, the settings file and the upload and archive folders under dir. */
	@Nested
	class Loading {
		/**
		 * Every connection opened from this URL is closed by try-with-resources, so each helper
		 * call uses its own session.
		 */
		static final String URL = "jdbc:postgresql://localhost:5432/dec?user=dec&password=dec";
		Path upload, archive;

		@BeforeEach
		void setUp() throws Exception {
			upload = dir.resolve("upload");
			archive = dir.resolve("archive");
			Properties settings = new Properties();
			settings.setProperty("sursaaixPath", upload.resolve("pdf").toString());
			settings.setProperty("sursaZipPath", upload.resolve("zip").toString());
			// Both the 2018 and the 2023 form archive to the same folders, so
			// choosesTheVersionByThePeriod can load either form.
			for (String year : new String[] { "2018", "2023" }) {
				settings.setProperty("bilantpdfPath_" + year, archive.resolve("pdf").toString());
				settings.setProperty("bilantPath_" + year, archive.resolve("zip").toString());
			}
			Path config = dir.resolve("dec.properties");
			try (Writer out = Files.newBufferedWriter(config)) {
				settings.store(out, null);
			}
			// The settings are found through this JVM-wide system property, so it has to be set
			// before any load runs.
			System.setProperty("dec.config", config.toString());
			// the archive holds a folder per last two digits of the CUI
			Files.createDirectories(archive.resolve("pdf/S1110/90"));
			// The CUI of document, 18547290, ends in 90, which is the folder of every declaration
			// these tests archive.
			Files.createDirectories(archive.resolve("zip/S1110/90"));
			Files.createDirectories(upload.resolve("pdf"));
			try (Connection connection = DriverManager.getConnection(URL);
					Statement forget = connection.createStatement()) {
				// Rows left by earlier runs for ids 101-199 are deleted, so
				// refusesTheSameDeclarationTwice sees only its own first load.
				forget.execute("delete from duk_loader_s1110.identificare where id between 101 and 199");
			}
		}

		/** Loads the document as declaration id, after uploading its PDF and ZIP where asked. */
		List<String> load(long id, boolean pdf, boolean zip, String... changes) throws Exception {
			// Uploaded ZIPs sit under the id's last two digits, zero-padded: id 101 gives
			// zip/01/101.zip, and 103 gives zip/03/103.zip.
			Path zipFolder = Files.createDirectories(upload.resolve(String.format("zip/%02d", id % 100)));
			if (pdf)
				Files.writeString(upload.resolve("pdf/" + id + ".pdf"), "pdf " + id);
			if (zip)
				Files.writeString(zipFolder.resolve(id + ".zip"), "zip " + id);
			// The declaration id reaches the validator through info, not through the XML.
			info._decId = id;
			try (Connection connection = DriverManager.getConnection(URL)) {
				return new Validator().parseDocument(document(changes).toString(), info, connection);
			}
		}

		/** The stored row of declaration id: formular, registration date, registration number, errors. */
		List<String> stored(long id) throws SQLException {
			try (Connection connection = DriverManager.getConnection(URL);
					PreparedStatement query = connection.prepareStatement("select formular, data_inregistrare, numar_inregistrare, erori"
							+ " from duk_loader_s1110.identificare where id = ?")) {
				query.setLong(1, id);
				ResultSet row = query.executeQuery();
				// An id with no stored row gives an empty list.
				return row.next() ? List.of(row.getString(1), row.getString(2), row.getString(3), row.getString(4)) : List.of();
			}
		}

		List<Path> archived() throws IOException {
			try (Stream<Path> files = Files.walk(archive)) {
				// Paths are made relative to archive and sorted, so every pdf/ entry comes before
				// every zip/ entry in the comparisons.
				return files.filter(Files::isRegularFile).map(archive::relativize).sorted().toList();
			}
		}

		@Test
		void storesAndArchivesADeclaration() throws Exception {
			assertEquals(List.of(), load(101, true, true));
			List<String> row = stored(101);
			// formular holds the version chosen (2018 here), and erori is 0 after a clean load.
			assertEquals(List.of("2018", "0"), List.of(row.get(0), row.get(3)));
			// The archive name joins form 1110, the period 201812 (an then luna), the CUI, and the
			// registration date and number that the database assigned.
			String name = "S1110/90/1110_201812_18547290_" + row.get(1) + "_" + row.get(2);
			assertEquals(List.of(Path.of("pdf/" + name + ".pdf"), Path.of("zip/" + name + ".zip")), archived());
			assertEquals("pdf 101", Files.readString(archive.resolve("pdf/" + name + ".pdf")));
			assertEquals("zip 101", Files.readString(archive.resolve("zip/" + name + ".zip")));
			// the PDF is copied, the ZIP moved
			assertTrue(Files.exists(upload.resolve("pdf/101.pdf")));
			assertFalse(Files.exists(upload.resolve("zip/01/101.zip")));
		}

		@Test
		void reportsAndUndoesAHalfDoneArchive() throws Exception {
			List<String> errors = load(102, false, true);
			assertEquals(1, errors.size());
			// Without the uploaded PDF there is one line naming the missing source, nothing is
			// archived, and the stored row has erori 1.
			assertTrue(errors.get(0).startsWith("3  cale sursa PDF (" + upload.resolve("pdf/102.pdf") + ")"), errors::toString);
			assertEquals(List.of(), archived());
			assertEquals("1", stored(102).get(3));

			// With the PDF but no ZIP, the copied PDF is removed again, so the archive stays
			// empty.
			errors = load(103, true, false);
			assertEquals(1, errors.size());
			assertTrue(errors.get(0).startsWith("3  cale sursa ZIP (" + upload.resolve("zip/03/103.zip") + ")"), errors::toString);
			assertEquals(List.of(), archived());
		}

		@Test
		void refusesTheSameDeclarationTwice() throws Exception {
			assertEquals(List.of(), load(104, true, true));
			// The second load of id 104 is refused by the database with a single level-4 DB line.
			assertEquals(List.of("4 DB identificare: declaratia 104 este deja incarcata"), load(104, true, true));
		}

		@Test
		void choosesTheVersionByThePeriod() throws Exception {
			// A period ending in May 2023 is still stored as formular 2018, while the form2023
			// period gets 2023.
			load(105, false, false, "luna", "05", "an", "2023", "an_i", "2023", "data_S", "31.05.2023");
			assertEquals("2018", stored(105).get(0));
			load(106, false, false, form2023);
			assertEquals("2023", stored(106).get(0));

			// Without a connection, luna 5 gives only this VER line; the month appears zero-padded
			// in the period 2018-05.
			assertEquals(List.of("4 VER s1110: no version of the declaration for the period 2018-05"), validate("luna", "5"));
		}
	}
}
