/*
 * Prints one "Product module: key -> value" line for each entry of MigrationManager's product
 * modules map, in that map's iteration order. It changes no state, and an empty map prints
 * nothing.
 */
package ModuleProcessor;

import ModelReader.MigrationManager;

import java.util.Map;

/**
 * Lists the product modules of the configuration. They make no tables.
 */
public class ProductModuleProcessor {
    private final MigrationManager migrationManager;

    public ProductModuleProcessor(MigrationManager migrationManager) {
        this.migrationManager = migrationManager;
    }

    public void processProductModules() {
        for (Map.Entry<String, String> entry : migrationManager.getProductModules().entrySet()) {
            System.out.println("Product module: " + entry.getKey() + " -> " + entry.getValue());
        }
    }
}
