/*
 * Checks that SeedingManager turns an XML seed file into INSERT statements and that a file it
 * cannot parse raises VmjMigrationException naming that file. Each test writes its input into a
 * JUnit temporary folder, points a new manager at that folder with setSeedingPath, then calls
 * loadXmlSeeding with the bare file name.
 */
package Seeding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Exceptions.VmjMigrationException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeedingManagerTest {

    @TempDir
    Path seeding;

    @Test
    void leavesOutEmptyFieldsAndModules() throws Exception {
        // The catalog core field holds only the placeholder comment and the note field holds only
        // a space, so both must count as empty: the catalog core yields no statement and
        // discount's INSERT leaves out note. The expected output shows that a delta writes to
        // CORE_DELTA, while a core alone writes to CORE_COMP.
        Files.writeString(seeding.resolve("seed.xml"), "<Seeding>"
                + "<Core name=\"catalog\"><Field name=\"catalogId\" type=\"UUID\"><!--Insert value here--></Field>"
                + "<Delta name=\"discount\"><Field name=\"catalogId\" type=\"UUID\">'a'</Field>"
                + "<Field name=\"note\" type=\"String\"> </Field><Field name=\"percent\" type=\"Integer\">10</Field></Delta></Core>"
                + "<Core name=\"order\"><Field name=\"orderId\" type=\"UUID\">'b'</Field></Core></Seeding>");
        SeedingManager manager = new SeedingManager();
        // This test passes the folder with a trailing slash and the next test passes it without
        // one, so loading must find the file either way.
        manager.setSeedingPath(seeding + "/");
        assertEquals("INSERT INTO CATALOG_DISCOUNT (catalogId, percent) VALUES ('a', 10);\n"
                + "INSERT INTO ORDER_COMP (orderId) VALUES ('b');\n", manager.loadXmlSeeding("seed.xml"));
    }

    @Test
    void unreadableFileIsNamed() throws Exception {
        // The unclosed elements make the XML unparseable.
        Files.writeString(seeding.resolve("broken.xml"), "<Seeding><Core>");
        SeedingManager manager = new SeedingManager();
        manager.setSeedingPath(seeding.toString());
        VmjMigrationException error = assertThrows(VmjMigrationException.class, () -> manager.loadXmlSeeding("broken.xml"));
        assertTrue(error.getMessage().contains("broken.xml"), error.getMessage());
    }
}
