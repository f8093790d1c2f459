/*
 * End-to-end tests, each run in a fresh Workspace, of turning a core's plain field into a
 * reference to a newly selected core. After a first generate, moveProductIntoModule selects
 * Product and retypes order.product, and generate runs again. One test accepts the move and checks
 * that a single AlterFieldToModule migrates existing values. The other declines it and checks that
 * plain add and delete operations are written instead.
 */
package DatabaseState;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Support.Workspace;

import java.util.List;

import org.junit.jupiter.api.Test;

class AlterFieldToModuleTest {

    /** Selects the new core product and types order.product with its class. */
    static void moveProductIntoModule(Workspace workspace) throws Exception {
        workspace.edit("configs/Webshop.xml", "<feature name=\"Product\"/>", "<feature manual=\"selected\" name=\"Product\"/>");
        workspace.edit("UML/shop.uml", "name=\"product\" type=\"String\"", "name=\"product\" type=\"Product\"");
    }

    @Test
    void movesFieldDataIntoNewModule() throws Exception {
        String database = "alter_" + System.nanoTime();
        try (Workspace workspace = new Workspace()) {
            workspace.generate();
            workspace.migrate(database);
            // The two rows hold distinct strings, so the later count of distinct product keys is
            // known to be 2.
            Workspace.execute(database, "INSERT INTO ORDER_COMP (orderId, product) VALUES (gen_random_uuid(), 'Pen'), (gen_random_uuid(), 'Ink')");

            moveProductIntoModule(workspace);
            // Answers y to the yes/no prompt and 2 to the next prompt. The returned text is the
            // console output, which is then checked for the deleted-field report.
            String question = workspace.generate("(Y/N): ", "y", "(Enter N to cancel): ", "2");
            assertTrue(question.contains("Deleted field: ORDER_COMP - product"), question);
            String migration = workspace.migration(2);
            assertTrue(migration.contains("<Operation type=\"AlterFieldToModule\" originModule=\"ORDER_COMP\" originField=\"product\""
                    + " targetModule=\"PRODUCT_COMP\" targetField=\"name\">"), migration);
            // The special operation stands in for both steps, so neither an add of the product
            // core nor any delete may appear.
            assertFalse(migration.contains("name=\"product\" type=\"core\"") || migration.contains("operation=\"delete\""), migration);

            String output = workspace.migrate(database);
            assertFalse(output.contains("ERROR"), output);
            // The old values become product_comp rows, each with its own key. order_comp.product
            // turns into a uuid column with a foreign key beside the existing one to catalog.
            assertEquals(List.of("Ink", "Pen"), Workspace.query(database, "select name from product_comp order by name"));
            assertEquals(List.of("2"), Workspace.query(database, "select count(distinct productid) from product_comp"));
            assertEquals(List.of("productid"), Workspace.query(database,
                    "select column_name from information_schema.columns where table_name = 'product_impl'"));
            assertEquals(List.of("uuid"), Workspace.query(database,
                    "select data_type from information_schema.columns where table_name = 'order_comp' and column_name = 'product'"));
            assertEquals(List.of("fk__order_comp__catalog_comp", "fk__order_comp__product_comp"), Workspace.query(database,
                    "select constraint_name from information_schema.table_constraints where table_name = 'order_comp' and constraint_type = 'FOREIGN KEY' order by 1"));

            // Generating again without a model change must give empty Operations and Special
            // sections, which shows that the replayed state matches the model.
            workspace.generate();
            assertTrue(workspace.migration(3).contains("<Operations/>") && workspace.migration(3).contains("<Special/>"), workspace.migration(3));
        }
    }

    @Test
    void declinedMoveKeepsPlainOperations() throws Exception {
        try (Workspace workspace = new Workspace()) {
            workspace.generate();
            moveProductIntoModule(workspace);
            workspace.generate("(Y/N): ", "n");
            String migration = workspace.migration(2);
            assertTrue(migration.contains("<Operation name=\"product\" type=\"core\" operation=\"add\">"), migration);
            assertTrue(migration.contains("<Field name=\"product\" type=\"String\" operation=\"delete\"/>"), migration);
            assertTrue(migration.contains("<Special/>"), migration);
        }
    }
}
