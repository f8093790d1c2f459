package ModuleProcessor;

import DatabaseState.DatabaseState_2;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.ConstraintOperations.AddPrimaryKey;
import MileRen.FieldOperations.AddField;
import MileRen.ModuleOperations.AddCore;
import MileRen.ModuleOperations.ModuleOperation;

import ModelReader.MigrationManager;

import TalraTix.PropertyInfo;
import TalraTix.UMLPackageReader;

import java.util.Collection;
import java.util.List;

/**
 * Registers each selected core module, with the fields of its UML package, in a DatabaseState_2.
 */
public class CoreModuleProcessor {
    private final MigrationManager migrationManager;
    private final UMLPackageReader reader;

    public CoreModuleProcessor(MigrationManager migrationManager, UMLPackageReader reader) {
        this.migrationManager = migrationManager;
        this.reader = reader;
    }

    public void processCoreModules(DatabaseState_2 state) {
        Collection<String> packages = migrationManager.getCoreModules().values();
        for (String packageName : packages) {
            String coreName = UMLPackageReader.formatPackageName(packageName);
            AddCore operation = new AddCore(coreName);
            addFields(operation, coreName, reader.getPropertiesFromPackage(packageName), packages);
            state.addCoreModule(operation);
            System.out.println("\nCore module: " + coreName);
        }
    }

    /**
     * Adds the primary key field "<core>Id" and one field per property. A property typed by a core
     * of this product becomes a UUID field with a foreign key to that core: modules are named from
     * their packages as UMLPackageReader names types, so the two match.
     */
    static void addFields(ModuleOperation operation, String coreName, List<PropertyInfo> properties, Collection<String> corePackages) {
        AddField primaryKey = new AddField(coreName + "Id", "UUID");
        primaryKey.constraintsMap.put("pk", new AddPrimaryKey("pk"));
        operation.addFieldOperation(primaryKey);
        for (PropertyInfo property : properties) {
            AddField field = new AddField(property.getName(), property.getType());
            for (String corePackage : corePackages) {
                String target = UMLPackageReader.formatPackageName(corePackage);
                if (target.equalsIgnoreCase(property.getType())) {
                    field.type = "UUID";
                    field.constraintsMap.put("fk - " + target, new AddForeignKey("fk - " + target, target));
                }
            }
            operation.addFieldOperation(field);
        }
    }
}
