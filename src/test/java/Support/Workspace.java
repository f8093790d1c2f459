/*
 * Provides a throwaway project folder for end-to-end tests. The constructor copies
 * src/test/resources/shop into models/shop, and edit and changeModel then rewrite that model.
 * generate and migrate start the generator and the migration executor as separate JVMs in the
 * folder and answer their console prompts. file and migration reach files that the programs write
 * under src/main/resources. The static query and execute helpers talk JDBC to the server named by
 * TEST_DB_URL, and close deletes the whole folder, so tests use it in try-with-resources.
 */
package Support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A temporary working folder with a copy of the test model project under models/shop. The
 * programs run in it as child java processes, as a user runs them from a project root.
 */
public class Workspace implements AutoCloseable {
    public final Path dir;

    public Workspace() throws IOException {
        dir = Files.createTempDirectory("migration-test");
        Path source = Path.of("src/test/resources/shop");
        Files.createDirectories(dir.resolve("models"));
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.toList()) {
                // Files.walk yields each directory before its contents, starting with the source
                // root, whose relative path is empty. As a result models/shop and every subfolder
                // are created by copy before any file is copied into them.
                Files.copy(file, dir.resolve("models/shop").resolve(source.relativize(file).toString()));
            }
        }
    }

    /** Replaces text in a file of the model project, which must contain it. */
    public void edit(String file, String from, String to) throws IOException {
        Path path = dir.resolve("models/shop").resolve(file);
        String text = Files.readString(path);
        // The missing text is the failure message, so an edit string that no longer matches fails
        // loudly instead of changing nothing.
        assertTrue(text.contains(from), from);
        // replace changes every occurrence, not just the first.
        Files.writeString(path, text.replace(from, to));
    }

    /** Unselects Discount and Wishlist, selects Review, drops Order.quantity and adds Catalog.stock. */
    public void changeModel() throws IOException {
        edit("configs/Webshop.xml", "manual=\"selected\" name=\"Discount\"", "manual=\"unselected\" name=\"Discount\"");
        edit("configs/Webshop.xml", "manual=\"selected\" name=\"Wishlist\"", "manual=\"unselected\" name=\"Wishlist\"");
        edit("configs/Webshop.xml", "manual=\"unselected\" name=\"Review\"", "manual=\"selected\" name=\"Review\"");
        // Replacing the attribute with an empty string removes Order.quantity.
        edit("UML/shop.uml", "<ownedAttribute xmi:type=\"uml:Property\" xmi:id=\"Order.quantity\" name=\"quantity\" type=\"Integer\"/>", "");
        edit("UML/shop.uml", "name=\"price\" type=\"Integer\"/>",
                "name=\"price\" type=\"Integer\"/><ownedAttribute xmi:type=\"uml:Property\" xmi:id=\"Catalog.stock\" name=\"stock\" type=\"Integer\"/>");
    }

    /** Runs PridaVex_2 for product Webshop; further pairs answer the comparer's questions. */
    public String generate(String... questionsAndAnswers) throws Exception {
        // Entries alternate between the text a prompt ends with and the answer to type. The extra
        // pairs run after the three fixed ones, in order.
        List<String> dialog = new ArrayList<>(List.of("p-ide242\\): ", dir.resolve("models").toString(),
                "project name: ", "shop", "(case sensitive): ", "Webshop"));
        dialog.addAll(List.of(questionsAndAnswers));
        return run("PridaVex.PridaVex_2", dialog.toArray(new String[0]));
    }

    public String migrate(String database) throws Exception {
        // The password answer is only there to satisfy the prompt; query and execute themselves
        // connect with an empty password.
        return run("Sql.MigrationExecutor", "DB URL: ", serverUrl() + "/", "DB NAME: ", database,
                "DB USERNAME: ", "postgres", "DB PASSWORD: ", "unused");
    }

    /** Starts mainClass here and types each answer once the output ends with its prompt. */
    public String run(String mainClass, String... promptsAndAnswers) throws Exception {
        // The child uses the test JVM's java binary and class path, so it sees the program classes
        // and the JDBC driver. It runs in dir, so relative paths such as src/main/resources
        // resolve inside the workspace. Standard error is merged in, so error text shows up in the
        // returned output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass)
                .directory(dir.toFile()).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        Writer input = new OutputStreamWriter(process.getOutputStream());
        InputStream stdout = process.getInputStream();
        int next = 0;
        // Output is read one byte at a time and cast to char, which keeps ASCII prompts intact.
        // The loop ends only when the child closes its output.
        for (int c = stdout.read(); c != -1; c = stdout.read()) {
            output.append((char) c);
            // Only the next expected prompt is checked, after every character, so an answer is
            // sent the moment its prompt appears. For migrate's eight entries, next reaches 8
            // after the fourth answer.
            if (next < promptsAndAnswers.length && output.toString().endsWith(promptsAndAnswers[next])) {
                input.write(promptsAndAnswers[next + 1] + "\n");
                input.flush();
                next += 2;
                if (next == promptsAndAnswers.length) {
                    // Closing stdin after the last answer means any further read by the child hits
                    // end of input instead of blocking.
                    input.close();
                }
            }
        }
        // The exit code is not checked; callers judge success from the returned output.
        process.waitFor();
        return output.toString();
    }

    public String migration(int number) throws IOException {
        // %04d pads the number, so 3 becomes migrations0003.xml.
        return Files.readString(dir.resolve(String.format("src/main/resources/Migrations/migrations%04d.xml", number)));
    }

    public Path file(String relative) throws IOException {
        Path path = dir.resolve(relative);
        // Parent folders are created so the caller can write the file directly.
        Files.createDirectories(path.getParent());
        return path;
    }

    /** The server that .ci/run starts, e.g. jdbc:postgresql://127.0.0.1:5433 */
    public static String serverUrl() {
        // Fails with this message when the variable is unset.
        return Objects.requireNonNull(System.getenv("TEST_DB_URL"), "TEST_DB_URL is not set; see README");
    }

    /** Each row of the query as its columns joined by "|". */
    public static List<String> query(String database, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(serverUrl() + "/" + database, "postgres", "");
             ResultSet result = connection.createStatement().executeQuery(sql)) {
            while (result.next()) {
                List<String> row = new ArrayList<>();
                // JDBC columns are numbered from 1, and String.join writes a SQL NULL as the text
                // null.
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    row.add(result.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    public static void execute(String database, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(serverUrl() + "/" + database, "postgres", "")) {
            connection.createStatement().execute(sql);
        }
    }

    @Override
    public void close() throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order lists children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        }
    }
}
