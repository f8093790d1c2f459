package DatabaseState;

import DatabaseState.StateObjects.Constraint.FieldConstraint;
import DatabaseState.StateObjects.Constraint.ForeignKey;
import DatabaseState.StateObjects.Constraint.PrimaryKey;
import DatabaseState.StateObjects.Field.Field;
import DatabaseState.StateObjects.Module.CoreModule;
import DatabaseState.StateObjects.Module.DeltaModule;

import Exceptions.VmjMigrationException;

import Graph.GraphNode;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.FieldOperations.AddField;
import MileRen.FieldOperations.FieldOperation;
import MileRen.ModuleOperations.AddCore;
import MileRen.ModuleOperations.AddDelta;
import MileRen.ModuleOperations.CoreOperation;
import MileRen.ModuleOperations.DeleteCore;
import MileRen.ModuleOperations.DeleteDelta;
import MileRen.ModuleOperations.DeltaOperation;
import MileRen.ModuleOperations.ModifyCoreField;
import MileRen.ModuleOperations.ModifyDeltaField;
import MileRen.ModuleOperations.ModuleOperation;
import MileRen.SpecialOperations.AlterFieldToModule;
import MileRen.SpecialOperations.SpecialOperation;

import java.util.LinkedHashMap;

/**
 * Store the database state defined by current deployed migrations
 * and hashmaps containing all defined core modules and their attributes (Fields, Foreign Keys) and deltas.
 */
public class DatabaseState_2 {
    /**
     * HashMap to store defined core modules
     */
    public LinkedHashMap<String, CoreModule> coreModulesMap = new LinkedHashMap<>();

    public DatabaseState_2() {
    }

    /**
     * Applies each operation of a migration node to the database state store.
     *
     * @param migrationNode The migration node containing the operations to apply.
     */
    public void applyMigrationToState(GraphNode migrationNode) {
        // apply each operation to the database in-memory state
        for (ModuleOperation operation : migrationNode.operations) {
            // Module operations run before special ones, so a core created in this node already
            // exists when alterFieldToModule looks up its origin core.
            applyModuleOperationToState(operation);
        }

        // apply special operations to the database in-memory state
        for (SpecialOperation specialOperation : migrationNode.specialOperations) {
            // A failing special operation stops the replay, since the state would no longer
            // match the migrations.
            try {
                applySpecialOperationToState(specialOperation);
            } catch (VmjMigrationException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

    }

    /**
     * Applies a module operation (creating a module/table, deleting a module/table, modifying a module/table)
     * to the database state store.
     *
     * @param operation The operation to apply.
     */
    public void applyModuleOperationToState(ModuleOperation operation) {
        // Operations matching none of these types leave the state unchanged and print nothing.
        if (operation instanceof DeleteCore) {
            // Removing a core also drops its deltas, since they live inside the core module; an
            // absent name is ignored.
            deleteCoreModule((DeleteCore) operation);
            System.out.println("Delete Core:" + operation.getModuleName());
        } else if (operation instanceof DeleteDelta) {
            // Delta and modify operations need their core already registered; otherwise the map
            // lookup returns null and the call on it throws NullPointerException.
            dropDeltaModule((DeleteDelta) operation);
            System.out.println("Delete Delta: " + ((DeleteDelta) operation).getCoreName() + " - " + operation.getModuleName());
        } else if (operation instanceof AddCore) {
            // A core whose name is already present replaces the old entry, including its deltas,
            // but keeps the old position in iteration order.
            addCoreModule((AddCore) operation);
            System.out.println("Create Core:" + operation.getModuleName());
        } else if (operation instanceof AddDelta) {
            addDeltaModule((AddDelta) operation);
            System.out.println("Add Delta: " + ((AddDelta) operation).getCoreName() + " - " + operation.getModuleName());
        } else if (operation instanceof ModifyCoreField) {
            // Fields are added, then deleted, then modified; see SpleModule.modifyModuleFields.
            modifyCoreModule((ModifyCoreField) operation);
        } else if (operation instanceof ModifyDeltaField) {
            modifyDeltaModule((ModifyDeltaField) operation);
        }
    }

    /**
     * Applies a special operation to the database state store.
     *
     * @param specialOperation The operation to apply.
     */
    public void applySpecialOperationToState(SpecialOperation specialOperation) throws VmjMigrationException {

        // Only AlterFieldToModule changes the state; other special operation types are ignored.
        if (specialOperation instanceof AlterFieldToModule) {

            alterFieldToModule((AlterFieldToModule) specialOperation);

        }
    }

    /**
     * Adds a core module to the database state store.
     *
     * @param operation The operation containing the definition of the core module to add.
     */
    public void addCoreModule(CoreOperation operation) {

        // Create a new core module with the name from the operation
        CoreModule module = new CoreModule(operation.moduleName);

        // Add the fields from the operation to the new core module
        for (FieldOperation fieldOperation : operation.addFieldOperations.values()) {
            module.addField(fieldOperation);
        }

        // Add the new core module to the HashMap of core modules
        coreModulesMap.put(module.name, module);
    }

    /**
     * Deletes a core module from the database state store.
     *
     * @param operation The operation containing the definition of the core module to delete.
     */
    public void deleteCoreModule(CoreOperation operation) {
        // drop core module from database state store
        coreModulesMap.remove(operation.moduleName);
    }

    /**
     * Adds a delta module to the database state store.
     *
     * @param operation The operation containing the definition of the delta module to add.
     */
    public void addDeltaModule(DeltaOperation operation) {
        // Retrieve of the core module from the database state store
        CoreModule module = coreModulesMap.get(operation.coreName);

        // Add delta module to the core module
        module.addDeltaModule(operation.moduleName, operation);
    }


    /**
     * Deletes a delta module specified by the operation from the database state store.
     *
     * @param operation       The operation containing the definition of the delta module to delete.
     */
    public void dropDeltaModule(DeltaOperation operation) {
        // Retrieve of the core module from the database state store
        CoreModule module = coreModulesMap.get(operation.coreName);

        // Drop delta module from the core module
        module.dropDeltaModule(operation.moduleName);
    }

    /**
     * Modifies a core module in the database state store.
     *
     * @param operation The operation containing the changes to apply to the core module.
     */
    public void modifyCoreModule(CoreOperation operation) {
        // Retrieve of the core module from the database state store
        CoreModule module = coreModulesMap.get(operation.moduleName);

        // Modify the attributes of the core module
        module.modifyModuleFields(operation);
    }

    /**
     * Modifies a delta module in the database state store.
     *
     * @param operation The operation containing the changes to apply to the delta module.
     */
    public void modifyDeltaModule(DeltaOperation operation) {
        // Retrieve of the core module from the database state store
        CoreModule module = coreModulesMap.get(operation.coreName);

        // Modify the attributes of the delta module
        module.modifyDeltaModule(operation.moduleName, operation);
    }

    /**
     * Retrieves a core module from the database state store by its name.
     *
     * @param moduleName The name of the core module to retrieve.
     * @return The core module with specified name.
     * @throws VmjMigrationException If the core module is not found in the database state store.
     */
    public CoreModule getCoreModule(String moduleName) throws VmjMigrationException {

        // Unlike the direct map lookups above, this reports a missing core with a checked
        // exception instead of null.
        CoreModule module = coreModulesMap.get(moduleName);

        if (module == null) {
            throw new VmjMigrationException("Core module " + moduleName + " not found in database state");
        }

        return module;
    }

    /**
     * Alters a field in a core module to be a foreign key that refers to another module (new Core module).
     * Creates a new Core module.
     *
     * @param operation The operation containing the definition of the field alteration.
     */
    public void alterFieldToModule(AlterFieldToModule operation) throws VmjMigrationException {

        // Retrieve origin core module
        String originCore = AlterFieldToModule.moduleOf(operation.originModule);
        String targetCore = AlterFieldToModule.moduleOf(operation.targetModule);
        // Throws before anything is changed, so a missing origin core leaves the state untouched.
        CoreModule originModule = getCoreModule(originCore);

        // Delete the original field
        originModule.deleteField(operation.originField);

        // Add field <field> as UUID to origin module registry
        Field replacementField = new Field(operation.originField, "UUID");

        // Add a foreign key constraint to the new field
        replacementField.addConstraint(new AddForeignKey("fk - " + targetCore, targetCore));

        // Add new field to origin core
        originModule.addSingleField(replacementField);

        // Create a new core with the target module's name
        CoreModule replacementModule = new CoreModule(targetCore);

        // add fields in the operation specification to the new core module
        for (AddField addField : operation.addFieldOperations.values()) {
            // Constraints are carried over too, so the primary key that the SQL creates is
            // recorded. Registering under an existing name replaces that core.
            replacementModule.addField(addField);
        }

        // Register the new core module in the database state store
        coreModulesMap.put(replacementModule.name, replacementModule);
    }

    /**
     * This method converts the given DatabaseState_2 object to a string representation.
     *
     * @return A string representation of the DatabaseState_2 object.
     */
    @Override
    public String toString() {

        // Initialize an empty string to hold the resulting string representation.
        String state = "";
        // Numbering follows the map's insertion order and starts at 1, so the first core
        // registered prints as "1. name".
        Integer number = 1;
        // Iterate through the hashmap of core module objects.
        for (CoreModule coreModule : coreModulesMap.values()) {

            // Each core prints a name line, then a Fields block and a Deltas block; both headers
            // appear even when empty.
            state = state.concat(number + ". " + coreModule.name + "\n");

            // Add the core module name to the string representation along with its fields.
            state = state.concat("  Fields:\n");
            // Iterate through the hashmap containing all fields of a core module.
            for (Field field : coreModule.fieldsMap.values()) {
                state = state.concat("    - " + field.name + ": " + field.type + "\n");

                for (FieldConstraint constraint: field.constraintsMap.values()) {
                    state = state.concat("            > ");

                    // Constraints other than primary and foreign keys print as a bare "
                    // > " line.
                    if (constraint instanceof PrimaryKey) {
                        state = state.concat("Primary Key");
                    } else if (constraint instanceof ForeignKey) {
                        state = state.concat("Foreign Key to " + ((ForeignKey) constraint).target);
                    }
                    state = state.concat("\n");
                }
            }

            // Add the delta module names to the string representation along with their fields.
            state = state.concat("  Deltas:\n");
            // Iterate through the hashmap containing all defined delta modules inside a core module.
            for (DeltaModule deltaModule : coreModule.deltaModulesMap.values()) {
                // Delta fields are indented deeper than core fields, but their constraint lines
                // use the same indent as the core's.
                state = state.concat("    - " + deltaModule.name + "\n");
                state = state.concat("      Fields:\n");

                // Iterate through the hashmap containing all fields of a delta module.
                for (Field field : deltaModule.fieldsMap.values()) {
                    state = state.concat("        - " + field.name + ": " + field.type + "\n");
                    for (FieldConstraint constraint: field.constraintsMap.values()) {
                        state = state.concat("            > ");

                        if (constraint instanceof PrimaryKey) {
                            state = state.concat("Primary Key");
                        } else if (constraint instanceof ForeignKey) {
                            state = state.concat("Foreign Key to " + ((ForeignKey) constraint).target);
                        }
                        state = state.concat("\n");
                    }
                }
            }
            number++;
        }

        // Return the string representation of the DatabaseState_2 object.
        return state;
    }

    /**
     * Checks if the specified core module exists in the database state store.
     *
     * @param moduleName The name of the core module to check for.
     * @return true if the core module exists, false otherwise.
     */
    public boolean hasCoreModule(String moduleName) {
        // Non-throwing check for callers that would rather branch than catch getCoreModule's
        // exception.
        return coreModulesMap.containsKey(moduleName);
    }
}
