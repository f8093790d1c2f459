/*
 * Runs the PridaVex_2 generator in temporary workspaces and inspects the migration files it
 * writes. The first test checks three runs: an initial generate writes a full migration with keys
 * and deltas, the run after changeModel emits only the differences, and a run with no changes is
 * empty. The other tests check that a malformed migration stops generation without being touched,
 * and that a product with no configuration writes nothing.
 */
package PridaVex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Support.Workspace;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PridaVex_2Test {

    @Test
    void writesFirstMigrationThenOnlyTheChanges() throws Exception {
        try (Workspace workspace = new Workspace()) {
            // Catalog shares its package with a second class, so order.catalog is typed by its name.
            workspace.edit("UML/shop.uml", "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"Catalog\"",
                    "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"CatalogNote\" name=\"CatalogNote\"/>"
                    + "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"Catalog\"");
            workspace.generate();
            String first = workspace.migration(1);
            // Each migration names its predecessor, so the first depends on migrations0000.xml and
            // the second on migrations0001.xml.
            assertTrue(first.contains("<Dependency name=\"migrations0000.xml\"/>"));
            assertTrue(first.contains("<Operation name=\"order\" type=\"core\" operation=\"add\">\n"
                    + "            <Field name=\"orderId\" type=\"UUID\" operation=\"add\">\n"
                    + "                <Constraint name=\"pk\" type=\"add\"/>"), first);
            // order.catalog is typed by the name of a selected core, so it is written as a UUID
            // with a foreign key constraint to catalog.
            assertTrue(first.contains("<Field name=\"catalog\" type=\"UUID\" operation=\"add\">\n"
                    + "                <Constraint name=\"fk\" type=\"add\" target=\"catalog\"/>"), first);
            assertTrue(first.contains("<Field name=\"quantity\" type=\"Integer\" operation=\"add\"/>"), first);
            // A delta also starts with a primary key named after its core, here catalogId, since
            // addFields adds that key to every module.
            assertTrue(first.contains("<Operation name=\"discount\" type=\"delta\" core=\"catalog\" operation=\"add\">\n"
                    + "            <Field name=\"catalogId\" type=\"UUID\" operation=\"add\">"), first);
            assertTrue(first.contains("<Operation name=\"wishlist\" type=\"core\" operation=\"add\">"), first);
            // review appears only after changeModel, and the product core is not selected yet, so
            // neither may show up in the first migration.
            assertFalse(first.contains("review") || first.contains("product\" type=\"core"), first);

            workspace.changeModel();
            workspace.generate();
            String second = workspace.migration(2);
            assertTrue(second.contains("<Dependency name=\"migrations0001.xml\"/>"));
            assertTrue(second.contains("<Operation name=\"wishlist\" type=\"core\" operation=\"drop\"/>"), second);
            assertTrue(second.contains("<Operation name=\"discount\" type=\"delta\" core=\"catalog\" operation=\"drop\"/>"), second);
            assertTrue(second.contains("<Operation name=\"review\" type=\"core\" operation=\"add\">"), second);
            assertTrue(second.contains("<Field name=\"quantity\" type=\"Integer\" operation=\"delete\"/>"), second);
            assertTrue(second.contains("<Field name=\"stock\" type=\"Integer\" operation=\"add\"/>"), second);
            // The order core already exists in the replayed state, so the second migration must
            // not add it again.
            assertFalse(second.contains("title") || second.contains("name=\"order\" type=\"core\" operation=\"add\""), second);

            workspace.generate();
            assertTrue(workspace.migration(3).contains("<Operations/>"), workspace.migration(3));
        }
    }

    @Test
    void unreadableMigrationStopsGeneration() throws Exception {
        try (Workspace workspace = new Workspace()) {
            workspace.generate();
            String broken = "<MigrationFile><Dependency name=\"migrations0001.xml\"/>";
            // The truncated file takes the next migration slot, so generation has to read it and
            // fail.
            Files.writeString(workspace.file("src/main/resources/Migrations/migrations0002.xml"), broken);
            String output = workspace.generate();
            assertTrue(output.contains("Migrations could not be loaded"), output);
            // The broken file is left exactly as written and is not overwritten.
            assertEquals(broken, workspace.migration(2));
        }
    }

    @Test
    void productWithoutConfigurationStops() throws Exception {
        try (Workspace workspace = new Workspace()) {
            // Answers the interactive prompts with the models directory, the project name and the
            // product Bookshop, which has no configuration XML.
            String output = workspace.run("PridaVex.PridaVex_2", "p-ide242\\): ", workspace.dir.resolve("models").toString(),
                    "project name: ", "shop", "(case sensitive): ", "Bookshop");
            assertTrue(output.contains("No XML file found for feature: Bookshop"), output);
            // Generation stops before any migration file is written.
            assertFalse(Files.exists(workspace.dir.resolve("src/main/resources/Migrations/migrations0001.xml")));
        }
    }
}
