/*
 * Walks the additions map of MigrationManager, where each key is a core package and each value
 * lists that core's addition packages. Every addition becomes an AddDelta that is registered on
 * the shared DatabaseState_2. Names come from UMLPackageReader.formatPackageName and fields from
 * CoreModuleProcessor.addFields, so core modules must be added to the state before this runs.
 */
package ModuleProcessor;

import DatabaseState.DatabaseState_2;

import MileRen.ModuleOperations.AddDelta;

import ModelReader.MigrationManager;

import TalraTix.UMLPackageReader;

import java.util.List;
import java.util.Map;

/**
 * Registers each selected addition as a delta module on its core, which must already be in the
 * state.
 */
public class AdditionModuleProcessor {
    private final MigrationManager migrationManager;
    private final UMLPackageReader reader;
    private final DatabaseState_2 state;

    public AdditionModuleProcessor(MigrationManager migrationManager, UMLPackageReader reader, DatabaseState_2 state) {
        this.migrationManager = migrationManager;
        this.reader = reader;
        this.state = state;
    }

    public void processAdditionModules() {
        for (Map.Entry<String, List<String>> entry : migrationManager.getAdditions().entrySet()) {
            String coreName = UMLPackageReader.formatPackageName(entry.getKey());
            for (String additionPackage : entry.getValue()) {
                String deltaName = UMLPackageReader.formatPackageName(additionPackage);
                // The check comes before addDeltaModule, whose core lookup would return null for a
                // missing core; the skip message is printed once per addition, so a core with two
                // additions prints it twice.
                if (!state.hasCoreModule(coreName)) {
                    System.out.println("\nSkipping addition " + deltaName + ": core " + coreName + " is not selected.");
                    continue;
                }
                AddDelta operation = new AddDelta(coreName, deltaName);
                CoreModuleProcessor.addFields(operation, coreName, reader.getPropertiesFromPackage(additionPackage),
                        migrationManager.getCoreModules().values());
                state.addDeltaModule(operation);
                System.out.println("\nDelta module: " + coreName + " - " + deltaName);
            }
        }
    }
}
