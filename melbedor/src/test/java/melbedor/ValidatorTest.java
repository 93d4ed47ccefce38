/*
 * Checks the s1061 validator by writing a Bilant1061 document with F07 and F08 children into a
 * temporary folder, changing attributes by name, and comparing the error lines and the summary
 * filled in info. document sends each attribute to the root, F07 or F08 by its name prefix, and
 * validate runs parseDocument without a database. The nested Loading tests write a settings file
 * named by dec.config and clear ids 201-299 from three duk_loader_s1061 tables. They may also
 * insert a submission record before loading with a live connection, then check the stored
 * bilant1061 and f07 rows and the archived PDF and ZIP.
 */
package melbedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

	@TempDir
	Path dir;

	/**
	 * JUnit makes a new test instance per test, so this Info only ever holds what the current
	 * test's validations wrote.
	 */
	final Info info = new Info();

	/**
	 * A valid s1061 document of 2022 (F07_0652 + F08_0522 - F08_0532 = totalPlata_A, a valid LEI), with
	 * attributes replaced by name/value pairs (null drops one); F07_ and F08_ names go to those sections.
	 */
	Path document(String... changes) throws IOException {
		Map<String, String> attributes = new LinkedHashMap<>();
		// The control sum holds: 100 + (30 - 10) = 120 for totalPlata_A. codJJ equals codTT with
		// bifaMC 0, as R13.1 asks.
		String[] valid = { "luna", "12", "an", "2022", "codLei", "5299000ABCDEFGH1XY33", "cui", "18547290",
				"den", "Exemplu SRL", "regCom", "J12/345/2010", "caen", "6201", "bifaMC", "0", "tipBIL", "BL",
				"codTT", "12", "codJJ", "12", "codPP", "21", "nume_admin", "Popescu Ion", "nume_intocmit", "Ionescu Maria",
				"calit_intocmit", "12", "totalPlata_A", "120", "F07_0652", "100", "F08_0522", "30", "F08_0532", "10" };
		for (int i = 0; i < valid.length; i += 2)
			attributes.put(valid[i], valid[i + 1]);
		for (int i = 0; i < changes.length; i += 2)
			attributes.put(changes[i], changes[i + 1]);
		StringBuilder root = new StringBuilder("<Bilant1061 xmlns=\"mfp:anaf:dgti:s1061:declaratie:v1\"");
		// Both children are always written, F07 before F08, even when every attribute of one of
		// them is dropped.
		StringBuilder f07 = new StringBuilder("<F07"), f08 = new StringBuilder("<F08");
		attributes.forEach((name, value) -> {
			if (value != null)
				(name.startsWith("F07_") ? f07 : name.startsWith("F08_") ? f08 : root)
						.append(' ').append(name).append("=\"").append(value).append('"');
		});
		Path file = dir.resolve("s1061.xml");
		// The root is opened and closed explicitly around the two self-closing children, unlike
		// the single self-closing root of s1110.
		Files.writeString(file, root + ">" + f07 + "/>" + f08 + "/></Bilant1061>");
		return file;
	}

	List<String> validate(String... changes) throws IOException {
		return new Validator().parseDocument(document(changes).toString(), info, null);
	}

	@Test
	void validatesADeclarationAgainstTheLists() throws IOException {
		assertEquals(List.of(), validate());
		// ParametersImpl takes its lists from evberia's ParametersImpl, so these codes fail here
		// as they would in s1110. F08_0522 at LONG_15 + 1 fails the interval check in
		// F07.checkTag.
		assertEquals(List.of("1 ATR caen (0000) is not in the list of allowed values", "1 ATR tipBIL (XX) is not in the list of allowed values",
				"1 ATR codTT (61) is not in the list of allowed values", "1 ATR codPP (99) is not in the list of allowed values",
				"1 ATR calit_intocmit (99) is not in the list of allowed values", "1 ATR F08_0522 (1000000000000000) is not between -999999999999999 and 999999999999999"),
				validate("caen", "0000", "tipBIL", "XX", "codTT", "61", "codPP", "99", "calit_intocmit", "99", "F08_0522", "1000000000000000")
						.stream().filter(e -> e.contains(" ATR ")).toList());
	}

	@Test
	void fillsTheSummaryWithTheNomenclatureNames() throws IOException {
		validate();
		assertEquals("2022", info._an);
		assertEquals("12", info._luna);
		assertEquals("Popescu Ion", info._numeDeclar);
		assertEquals("Ionescu Maria", info._prenumeDeclar);
		// Codes with a nomenclature entry are shown as the code, a spaced dash and the entry's
		// name, looked up in the lists built by ParametersImpl.nomenclature.
		assertEquals("12 - Contabil sef", info._functieDeclar);
		assertEquals("18547290", info._cif);
		assertEquals("120", info._sumaControl);
		assertEquals("21 - Societate cu capital privat romanesc", info._values.get("codPP"));
		assertEquals("5299000ABCDEFGH1XY33", info._values.get("codLei"));
		// a code that no entry has is shown alone
		validate("codPP", "99", "calit_intocmit", "99");
		assertEquals("99", info._functieDeclar);
		assertEquals("99", info._values.get("codPP"));
	}

	@Test
	void appliesTheRulesOfTheCountyCodeAndTheControlSum() throws IOException {
		// With bifaMC 0, R13.1 needs codJJ equal to codTT (12), so 13 fails. With bifaMC 1, R13.2
		// needs codJJ 61, so 12 fails and 61 passes.
		assertEquals(List.of("1 R13.1 Daca bifaMC (0) = 0 (0) atunci codJJ (13) = codTT (12)"), validate("codJJ", "13"));
		assertEquals(List.of("1 R13.2 Daca bifaMC (1) <> 0 (0) atunci codJJ (12) = 61 (61)"), validate("bifaMC", "1"));
		assertEquals(List.of(), validate("bifaMC", "1", "codJJ", "61"));
		// totalPlata_A 121 against 100 + (30 - 10) = 120 breaks R22, which Bilant1061 checks over
		// the F07 and F08 values.
		assertEquals(List.of("1 R22 totalPlata_A (121) = F07_0652 +  (F08_0522 - F08_0532 ) (120)"), validate("totalPlata_A", "121"));
	}

	List<String> leiRules(String... changes) throws IOException {
		// Keeps the second word of each line, the rule name; for example "1 R14aa ..." becomes
		// R14aa, so only which LEI rules fire is compared.
		return validate(changes).stream().map(e -> e.split(" ")[1]).toList();
	}

	@Test
	void checksTheLeiCodeFrom2022() throws IOException {
		// Changing only the last character keeps the form valid but fails R14aa. A missing
		// character, a lower-case letter or a hyphen also fail the form check R14a.
		assertEquals(List.of("R14aa"), leiRules("codLei", "5299000ABCDEFGH1XY34"));
		assertEquals(List.of("R14a", "R14aa"), leiRules("codLei", "5299000ABCDEFGH1X33"));
		assertEquals(List.of("R14a", "R14aa"), leiRules("codLei", "5299000aBCDEFGH1XY33"));
		assertEquals(List.of("R14a", "R14aa"), leiRules("codLei", "5493001KJTIIGC8Y1-26"));
		// no code, or a declaration before 2022, is not checked
		assertEquals(List.of(), leiRules("codLei", null));
		assertEquals(List.of(), leiRules("an", "2021", "codLei", "5299000ABCDEFGH1XY34"));
	}

	/** Loading: the database of stubs/db, the settings file and the upload and archive folders under dir. */
	@Nested
	class Loading {
		static final String URL = "jdbc:postgresql://localhost:5432/dec?user=dec&password=dec";
		Path upload, archive;
		/**
		 * Kept as a field so a test can remove or restore an archive folder and rewrite the
		 * settings through store.
		 */
		final Properties settings = new Properties();

		@BeforeEach
		void setUp() throws Exception {
			upload = dir.resolve("upload");
			archive = dir.resolve("archive");
			settings.setProperty("sursaaixPath", upload.resolve("pdf").toString());
			settings.setProperty("sursaZipPath", upload.resolve("zip").toString());
			settings.setProperty("bilantpdfPath_2022", archive.resolve("pdf").toString());
			settings.setProperty("bilantPath_2022", archive.resolve("zip").toString());
			store();
			Files.createDirectories(upload.resolve("pdf"));
			try (Connection connection = DriverManager.getConnection(URL);
					Statement forget = connection.createStatement()) {
				// F07 rows and submission records are cleared with bilant1061, so each run starts
				// with no rows for these ids in any of the three tables.
				for (String table : new String[] { "bilant1061", "f07", "depunere" })
					forget.execute("delete from duk_loader_s1061." + table + " where id between 201 and 299");
			}
		}

		/**
		 * Writes the current settings and points dec.config at them; calling it again after a
		 * change makes the next load see that change.
		 */
		void store() throws IOException {
			Path config = dir.resolve("dec.properties");
			try (Writer out = Files.newBufferedWriter(config)) {
				settings.store(out, null);
			}
			System.setProperty("dec.config", config.toString());
		}

		/** Loads declaration id after uploading its PDF and ZIP where asked; withZip is its submission record. */
		List<String> load(long id, boolean pdf, boolean zip, String withZip) throws Exception {
			// Id 201, for example, puts its ZIP in zip/01/201.zip.
			Path zipFolder = Files.createDirectories(upload.resolve(String.format("zip/%02d", id % 100)));
			if (pdf)
				Files.writeString(upload.resolve("pdf/" + id + ".pdf"), "pdf " + id);
			if (zip)
				Files.writeString(zipFolder.resolve(id + ".zip"), "zip " + id);
			info._decId = id;
			try (Connection connection = DriverManager.getConnection(URL)) {
				// The depunere row is the submission record, and D is the value DbAccessImpl's
				// comment gives for a submission with a ZIP; null inserts no record.
				if (withZip != null)
					try (PreparedStatement submission = connection.prepareStatement("insert into duk_loader_s1061.depunere values (?, ?)")) {
						submission.setLong(1, id);
						submission.setString(2, withZip);
						submission.execute();
					}
				// No changes are passed, so every load stores the same valid declaration under a
				// different id.
				return new Validator().parseDocument(document().toString(), info, connection);
			}
		}

		/** Declaration id as stored: Bilant1061's registration and errors, then the F07/F08 values. */
		List<String> stored(long id) throws SQLException {
			try (Connection connection = DriverManager.getConnection(URL);
					PreparedStatement query = connection.prepareStatement("select data_inregistrare, numar_inregistrare, erori,"
							+ " F07_0652, F08_0522, F08_0532 from duk_loader_s1061.bilant1061 left join duk_loader_s1061.f07 using (id) where id = ?")) {
				query.setLong(1, id);
				ResultSet row = query.executeQuery();
				row.next();
				return List.of(row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5), row.getString(6));
			}
		}

		List<Path> archived() throws IOException {
			try (Stream<Path> files = Files.walk(archive)) {
				return files.filter(Files::isRegularFile).map(archive::relativize).sorted().toList();
			}
		}

		@Test
		void storesAndArchivesADeclaration() throws Exception {
			assertEquals(List.of(), load(201, true, true, "D"));
			List<String> row = stored(201);
			// Columns 3 to 6 are erori and the three F07/F08 values: no errors, then 100, 30 and
			// 10, as in the document.
			assertEquals(List.of("0", "100", "30", "10"), row.subList(2, 6));
			// 1061_202212 joins the form with year 2022 and month 12, followed by the CUI and the
			// registration date and number read back from the row; folder 90 is the CUI's last two
			// digits.
			String name = "S1061/90/1061_202212_18547290_" + row.get(0) + "_" + row.get(1);
			assertEquals(List.of(Path.of("pdf/" + name + ".pdf"), Path.of("zip/" + name + ".zip")), archived());
			assertEquals("pdf 201", Files.readString(archive.resolve("pdf/" + name + ".pdf")));
			assertEquals("zip 201", Files.readString(archive.resolve("zip/" + name + ".zip")));
			// the PDF is copied, the ZIP moved
			assertTrue(Files.exists(upload.resolve("pdf/201.pdf")));
			assertTrue(Files.notExists(upload.resolve("zip/01/201.zip")));
		}

		@Test
		void reportsWhatIsMissingFromTheArchive() throws Exception {
			// a submission without a ZIP: its line, and the PDF stays archived
			assertEquals(List.of("3  Bilantul nu contine zip atasat! Zip-ul este obligatoriu!"), load(202, true, true, null));
			List<Path> left = archived();
			assertEquals(1, left.size());
			assertTrue(left.get(0).startsWith("pdf"));
			assertEquals("1", stored(202).get(2));
			// That load stored erori 1; deleting the archived PDF lets the next steps expect an
			// empty archive.
			Files.delete(archive.resolve(left.get(0)));

			// no uploaded PDF: nothing is archived
			List<String> errors = load(203, false, true, "D");
			assertEquals(1, errors.size());
			assertTrue(errors.get(0).startsWith("3  cale sursa PDF (" + upload.resolve("pdf/203.pdf") + ")"), errors::toString);
			assertEquals(List.of(), archived());

			// a ZIP in the submission but not uploaded: the copied PDF is removed again
			errors = load(204, true, false, "D");
			assertEquals(1, errors.size());
			assertTrue(errors.get(0).startsWith("3  cale sursa ZIP (" + upload.resolve("zip/04/204.zip") + ")"), errors::toString);
			assertEquals(List.of(), archived());

			// no archive folder set for the year: its line, and nothing is archived
			String pdfFolder = (String) settings.remove("bilantpdfPath_2022");
			store();
			assertEquals(List.of("3  cale sursa PDF (" + upload.resolve("pdf/205.pdf") + ") sau cale destinatie PDF (null) necompletate sau incorecte"),
					load(205, true, true, "D"));
			settings.setProperty("bilantpdfPath_2022", pdfFolder);
			settings.remove("bilantPath_2022");
			store();
			assertEquals(List.of("3  cale sursa ZIP (" + upload.resolve("zip/06/206.zip") + ") sau cale destinatie ZIP (null) necompletate sau incorecte"),
					load(206, true, true, "D"));
			assertEquals(List.of(), archived());
		}
	}
}
