/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * the runner. Usage: dec.Main <Validator class> <document.xml> [<declaration id> <JDBC URL>]
 * Prints the summary and the error lines; exits 0 when there are none, else 1.
 */
package dec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

public class Main {
	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: dec.Main <Validator class> <document.xml> [<declaration id> <JDBC URL>]");
			System.exit(2);
		}
		ValidatorRoot validator = (ValidatorRoot) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Info info = new Info();
		List<String> errors;
		if (args.length == 4) {
			info._decId = Long.parseLong(args[2]);
			try (Connection connection = DriverManager.getConnection(args[3])) {
				errors = validator.parseDocument(args[1], info, connection);
			}
		} else
			errors = validator.parseDocument(args[1], info, null);
		System.out.print(info);
		System.out.println(errors.size() + " errors");
		errors.forEach(System.out::println);
		System.exit(errors.isEmpty() ? 0 : 1);
	}
}
