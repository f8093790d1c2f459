/*
 * Generates the shop project, builds the database state from its migration files, and writes the
 * XML and CSV seed templates into the Seeding folder. It then checks their content, fills in the
 * XML template and attaches it to the first migration as a post-operation seed. A real migration
 * follows, and a query confirms that the seeded rows reached PostgreSQL on the server that
 * TEST_DB_URL names.
 */
package Seeding.Writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DatabaseState.DatabaseStateBuilder;
import DatabaseState.DatabaseState_2;

import Loader.MigrationLoader;

import Support.Workspace;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class SeedingWritersTest {

    @Test
    void writesTemplatesThatTheExecutorApplies() throws Exception {
        // The nanoTime suffix gives each run its own database name.
        String database = "seeding_" + System.nanoTime();
        try (Workspace workspace = new Workspace()) {
            workspace.generate();
            MigrationLoader loader = new MigrationLoader();
            loader.setMigrationPath(workspace.dir.resolve("src/main/resources").toString());
            DatabaseState_2 state = new DatabaseStateBuilder().buildDatabaseStateFromMigrationFiles(loader.loadMigrationsIntoGraph().nodes);
            // workspace.file creates the parent folders of the unused name x, so this yields an
            // existing, empty Seeding folder.
            Path seeding = workspace.file("src/main/resources/Seeding/x").getParent();
            new SeedingWriterXml().writeXmlSeedingFile(state, seeding.toString());
            new SeedingWriterCsv().writeCsvMigrationFileForAllModule(seeding.toString(), state);

            List<Path> files;
            try (Stream<Path> list = Files.list(seeding)) {
                files = list.sorted().toList();
            }
            // Five files are expected; sorting by name puts the two catalog CSV files first, and
            // index 3 is the XML template that holds both catalog and discount.
            assertEquals(5, files.size(), files.toString());
            assertTrue(files.get(0).getFileName().toString().startsWith("catalog_Comp_"));
            // CSV lines end in CRLF, and the header is Core, Delta and then the fields. Empty
            // values appear as '' for UUID and String and as nothing for Integer, so the catalog
            // Comp row ends with '','', and an empty price.
            assertEquals("Core,Delta,catalogId,title,price\r\ncatalog,Comp,'','',\r\n", Files.readString(files.get(0)));
            assertEquals("Core,Delta,catalogId,percent\r\ncatalog,discount,'',\r\n", Files.readString(files.get(1)));
            String template = Files.readString(files.get(3));
            assertTrue(template.contains("<Core name=\"catalog\">") && template.contains("<Delta name=\"discount\">"), template);

            // Each replaceFirst fills the first placeholder that is still open. catalogId appears
            // in the core and again in the discount delta, so the third call reaches the second
            // occurrence. In "$110", Java reads the group number only as far as an existing group,
            // so this becomes group 1 followed by 10.
            String filled = template
                    .replaceFirst("(name=\"catalogId\" type=\"UUID\">)\\s*<!--Insert value here-->", "$1'33333333-3333-3333-3333-333333333333'")
                    .replaceFirst("(name=\"title\" type=\"String\">)\\s*<!--Insert value here-->", "$1'Pen'")
                    .replaceFirst("(name=\"catalogId\" type=\"UUID\">)\\s*<!--Insert value here-->", "$1'33333333-3333-3333-3333-333333333333'")
                    .replaceFirst("(name=\"percent\" type=\"Integer\">)\\s*<!--Insert value here-->", "$110");
            Files.writeString(files.get(3), filled);
            // The Seed element is placed just before the closing PostOperation tag, so it runs
            // after migration 1 has created the tables.
            Files.writeString(workspace.file("src/main/resources/Migrations/migrations0001.xml"), workspace.migration(1)
                    .replace("</PostOperation>", "<Seed filename=\"" + files.get(3).getFileName() + "\"/></PostOperation>"));
            workspace.migrate(database);
            // The join only returns Pen|10 if both inserted rows carry the same catalogId.
            assertEquals(List.of("Pen|10"), Workspace.query(database,
                    "select title, percent from catalog_comp join catalog_discount using (catalogid)"));
        }
    }
}
