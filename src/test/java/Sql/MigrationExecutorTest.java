/*
 * Runs Sql.MigrationExecutor as a child process against fresh PostgreSQL databases. The tests
 * check the resulting schema through information_schema, the order in which migrations are
 * applied, pre- and post-operation seeding from SQL and XML files, and the record kept in
 * applied_migrations. They also check that a missing seed file, a server error or an unreadable
 * applied_migrations table stops the run. Each database name carries a nanoTime suffix, so
 * repeated runs do not collide.
 */
package Sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Support.Workspace;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class MigrationExecutorTest {

    /**
     * Filled in with formatted. PostgreSQL folds unquoted names to lower case, so the lists
     * compare lower-case column names in table order, and a table that does not exist yields an
     * empty list.
     */
    static final String COLUMNS = "select column_name from information_schema.columns where table_name = '%s' order by ordinal_position";
    /**
     * Sorted by constraint name, so lists with several keys compare in a fixed order.
     */
    static final String FOREIGN_KEYS = "select constraint_name from information_schema.table_constraints where table_name = 'order_comp' and constraint_type = 'FOREIGN KEY' order by 1";

    @Test
    void appliesNewMigrationsInOrderWithSeeding() throws Exception {
        String database = "executor_" + System.nanoTime();
        try (Workspace workspace = new Workspace()) {
            workspace.generate();
            // No database is created beforehand in this test, yet the queries that follow connect
            // to it, so this first run must leave it in place.
            workspace.migrate(database);
            // modulesequence and objectname follow the model fields in order_comp.
            assertEquals(List.of("orderid", "product", "quantity", "catalog", "buyer", "modulesequence", "objectname"),
                    Workspace.query(database, COLUMNS.formatted("order_comp")));
            assertEquals(List.of("catalogid", "percent"), Workspace.query(database, COLUMNS.formatted("catalog_discount")));
            assertEquals(List.of("orderid"), Workspace.query(database, COLUMNS.formatted("order_impl")));
            assertEquals(List.of("fk__order_comp__catalog_comp"), Workspace.query(database, FOREIGN_KEYS));

            // Two migrations wait: the model change with a foreign key gained on the UUID field
            // buyer, then the same key taken away with seeding before and after.
            workspace.changeModel();
            // Generating once with buyer typed as Review and once after reverting yields two
            // migrations. Migration 2 carries the changeModel edits plus the new foreign key, and
            // migration 3 drops that key.
            workspace.edit("UML/shop.uml", "name=\"buyer\" type=\"UUID\"", "name=\"buyer\" type=\"Review\"");
            workspace.generate();
            workspace.edit("UML/shop.uml", "name=\"buyer\" type=\"Review\"", "name=\"buyer\" type=\"UUID\"");
            workspace.generate();
            // catalog.sql is seeded before migration 3's operations and review.xml after them.
            Files.writeString(workspace.file("src/main/resources/Migrations/migrations0003.xml"), workspace.migration(3)
                    .replace("</PreOperation>", "<Seed filename=\"catalog.sql\"/></PreOperation>")
                    .replace("</PostOperation>", "<Seed filename=\"review.xml\"/></PostOperation>"));
            Files.writeString(workspace.file("src/main/resources/Seeding/catalog.sql"),
                    "INSERT INTO CATALOG_COMP (catalogId, title) VALUES ('11111111-1111-1111-1111-111111111111', 'Pen');");
            // The text field holds the placeholder comment followed by 'Fine', and the query below
            // expects Fine to be stored, so a comment next to a value does not make the field
            // empty.
            Files.writeString(workspace.file("src/main/resources/Seeding/review.xml"), "<Seeding><Core name=\"review\">"
                    + "<Field name=\"reviewId\" type=\"UUID\">'22222222-2222-2222-2222-222222222222'</Field>"
                    + "<Field name=\"text\" type=\"String\"><!--Insert value here-->'Fine'</Field></Core></Seeding>");

            String output = workspace.migrate(database);
            // The INSERT for migration 2 must appear in the output before the one for migration 3.
            assertTrue(output.indexOf("('migrations0002.xml')") < output.indexOf("('migrations0003.xml')"), output);
            // The foreign key name is printed in the case the migration writes it, and no server
            // error may appear.
            assertTrue(output.contains("fk__ORDER_COMP__REVIEW_COMP") && !output.contains("ERROR"), output);
            assertEquals(List.of("orderid", "product", "catalog", "buyer", "modulesequence", "objectname"),
                    Workspace.query(database, COLUMNS.formatted("order_comp")));
            assertEquals(List.of("catalogid", "title", "price", "modulesequence", "objectname", "stock"),
                    Workspace.query(database, COLUMNS.formatted("catalog_comp")));
            // Discount and Wishlist were unselected, so their tables are gone and the column
            // queries return nothing.
            assertEquals(List.of(), Workspace.query(database, COLUMNS.formatted("catalog_discount")));
            assertEquals(List.of(), Workspace.query(database, COLUMNS.formatted("wishlist_comp")));
            // Only the buyer key was dropped again; the catalog key from migration 1 remains.
            assertEquals(List.of("fk__order_comp__catalog_comp"), Workspace.query(database, FOREIGN_KEYS));
            assertEquals(List.of("Pen"), Workspace.query(database, "select title from catalog_comp"));
            assertEquals(List.of("Fine"), Workspace.query(database, "select text from review_comp"));

            // A second run has nothing new to apply, so each migration stays recorded once, in id
            // order.
            workspace.migrate(database);
            assertEquals(List.of("migrations0001.xml", "migrations0002.xml", "migrations0003.xml"),
                    Workspace.query(database, "select name from applied_migrations order by id"));
        }
    }

    @Test
    void missingSeedFileStopsTheMigration() throws Exception {
        String database = "missing_" + System.nanoTime();
        try (Workspace workspace = new Workspace()) {
            workspace.generate();
            Files.writeString(workspace.file("src/main/resources/Migrations/migrations0001.xml"),
                    workspace.migration(1).replace("</PostOperation>", "<Seed filename=\"absent.sql\"/></PostOperation>"));
            String output = workspace.migrate(database);
            // The query below still succeeds, so applied_migrations exists, but migration 1 must
            // not be recorded once its seed file is missing.
            assertTrue(output.contains("File absent.sql not found for post-migration seeding"), output);
            assertEquals(List.of(), Workspace.query(database, "select name from applied_migrations"));
        }
    }

    @Test
    void failingStatementsStopTheRun() throws Exception {
        try (Workspace workspace = new Workspace()) {
            workspace.generate();
            // A table that is already there makes the first migration fail on the server.
            String taken = "taken_" + System.nanoTime();
            // Databases are created through the postgres maintenance database, since the new one
            // does not exist yet.
            Workspace.execute("postgres", "CREATE DATABASE " + taken);
            Workspace.execute(taken, "CREATE TABLE WISHLIST_COMP (note TEXT)");
            String output = workspace.migrate(taken);
            // The server's error text is passed through, and no later command may report success.
            assertTrue(output.contains("Command failed: ERROR: relation \"wishlist_comp\" already exists")
                    && !output.contains("COMMAND EXECUTED"), output);

            // A record of applied migrations that cannot be read must not let them run again.
            String unreadable = "unreadable_" + System.nanoTime();
            Workspace.execute("postgres", "CREATE DATABASE " + unreadable);
            // A table with only an id column cannot serve as the record, and the run must stop
            // before any command runs.
            Workspace.execute(unreadable, "CREATE TABLE applied_migrations (id INT)");
            output = workspace.migrate(unreadable);
            assertTrue(output.contains("Applied migrations could not be read") && !output.contains("COMMAND"), output);
        }
    }
}
