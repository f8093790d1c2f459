package DatabaseState;

import DatabaseState.StateObjects.Constraint.FieldConstraint;
import DatabaseState.StateObjects.Field.Field;
import DatabaseState.StateObjects.Module.CoreModule;
import DatabaseState.StateObjects.Module.DeltaModule;
import DatabaseState.StateObjects.Module.SpleModule;

import Exceptions.VmjMigrationException;

import MileRen.FieldOperations.AddField;
import MileRen.FieldOperations.DeleteField;
import MileRen.FieldOperations.FieldOperation;
import MileRen.FieldOperations.ModifyField;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Diffs two states into an OperationCollection, with the migration state as the old side and the
 * model state as the new side. Modules, fields and constraints are matched by name, and a lookup
 * that throws VmjMigrationException marks the item as missing on the other side.
 */
public class DatabaseStateComparer {

    /**
     * Deletes are gathered before adds and modifications. The alter-field pass runs last because
     * it reads modify and add operations that must already be collected.
     */
    public OperationCollection compareDatabaseState(DatabaseState_2 migrationState, DatabaseState_2 modelState) {
        OperationCollection operations = new OperationCollection();

        // do delete core operations
        // compare operations (migration as from and model as to)
        // we check whether the migration contains core modules that are no longer existing in the models.
        checkDeleteCoreOperations(migrationState, modelState, operations);

        // core operations (add core, modify core)
        checkAddCoreOperations(migrationState, modelState, operations);

        getAlterFieldToModuleOperation(operations);

        return operations;
    }

    public void checkDeleteCoreOperations(DatabaseState_2 migrationState, DatabaseState_2 modelState, OperationCollection operations) {
        DeleteCore operation;
        for (CoreModule migrationCore : migrationState.coreModulesMap.values()) {
            try {
                modelState.getCoreModule(migrationCore.name);
            }
            catch (VmjMigrationException e) {
                // this core module exists in migration but no longer exists in models
                // system will add a delete operation
                operation = new DeleteCore(migrationCore.name);
                // Keys carry a "Core - " prefix, while deltas use "Delta - core - delta", so a
                // core and a delta with the same name do not collide.
                operations.deleteModuleOperations.put(
                    "Core - " + migrationCore.name,
                    operation
                );
            }
        }
    }

    public void checkAddCoreOperations(DatabaseState_2 migrationState, DatabaseState_2 modelState, OperationCollection operations){
        AddCore operation;
        AddDelta deltaOperation;
        // we check whether the model contains new core modules that do not exist yet in our migration
        for (CoreModule modelCore : modelState.coreModulesMap.values()) {
            try {
                CoreModule migrationCore = migrationState.getCoreModule(modelCore.name);
                // this core module exists in both state
                // check for delta modules inside + fields + constraints
                checkModifyCore(migrationCore, modelCore, operations);
            }
            catch (VmjMigrationException e) {
                // this core module does not exist in migration. user must have added a core module
                // system will add a create table operation
                operation = new AddCore(modelCore.name);
                operation.setFieldOperationsForAddModule(modelCore);
                operations.addModuleOperations.put(
                    "Core - " + modelCore.name,
                    operation
                );
                // A newly added core brings every one of its deltas as an add operation too,
                // because none of them can exist in the migration.
                for (DeltaModule modelDelta : modelCore.deltaModulesMap.values()) {
                    deltaOperation = new AddDelta(modelCore.name, modelDelta.name);
                    deltaOperation.setFieldOperationsForAddModule(modelDelta);
                    operations.addModuleOperations.put(
                        "Delta - " + modelCore.name + " - " + modelDelta.name,
                        deltaOperation
                    );
                }
            }
        }
    }

    public void checkModifyCore(CoreModule migrationCore, CoreModule modelCore, OperationCollection operations) {
        // this core module exist in both, we check whether the fields are changed or not
        // first we handle the delta modules. there are 2 possibilities. a delta module that exists in the
        // migration but not in the model means that the delta module is deleted by the user. this can be
        // done by just adding a delta drop/ remove operation on the migration. a delta module that exists
        // in the model but not in the migration means that the delta module is added by the user. This
        // can be done by just adding a delta add/ create operation linking the delta module to the core.
        checkDeleteDeltaOperations(migrationCore, modelCore, operations);
        checkAddDeltaOperations(migrationCore, modelCore, operations);

        ModifyCoreField modifyCore = new ModifyCoreField(migrationCore.name);
        getModuleFieldDifference(migrationCore, modelCore, modifyCore);
        // Recorded only when at least one field was added, deleted or modified. The key here is
        // the bare core name, unlike the prefixed keys of delta modifications.
        if (!modifyCore.addFieldOperations.isEmpty() || !modifyCore.deleteFieldOperations.isEmpty() || !modifyCore.modifyFieldOperations.isEmpty()) {
            operations.modifyModuleOperations.put(
                migrationCore.name,
                modifyCore
            );
        }
    }

    public void checkDeleteDeltaOperations(CoreModule migrationCore, CoreModule modelCore, OperationCollection operations) {
        DeleteDelta deltaOperation;
        for (DeltaModule migrationDelta : migrationCore.deltaModulesMap.values()) {
            try {
                 modelCore.getDeltaModule(migrationDelta.name);
            }
            catch (VmjMigrationException e) {
                // this delta module exists in migration but its no longer exists in model.
                // system will add a delete delta operation
                deltaOperation = new DeleteDelta(migrationCore.name, migrationDelta.name);
                // modelCore.name equals migrationCore.name here, since the cores were matched by
                // name.
                operations.deleteModuleOperations.put(
                    "Delta - " + modelCore.name + " - " + migrationDelta.name,
                    deltaOperation
                );
            }
        }
    }

    public void checkAddDeltaOperations(CoreModule migrationCore, CoreModule modelCore, OperationCollection operations) {
        AddDelta deltaOperation;
        DeltaModule migrationDelta;
        for (DeltaModule modelDelta : modelCore.deltaModulesMap.values()) {
            try {
                migrationDelta = migrationCore.getDeltaModule(modelDelta.name);
                // delta module exists on both state. system will compare fields
                ModifyDeltaField modifyField = new ModifyDeltaField(migrationCore.name, migrationDelta.name);
                getModuleFieldDifference(migrationDelta, modelDelta, modifyField);
                if (!modifyField.addFieldOperations.isEmpty() || !modifyField.deleteFieldOperations.isEmpty() || !modifyField.modifyFieldOperations.isEmpty()) {
                    operations.modifyModuleOperations.put(
                        "Delta - " + modelCore.name + " - " + modelDelta.name,
                        modifyField
                    );
                }
            }
            catch (VmjMigrationException e) {
                // this delta module exists in the model but does not exist in the migration
                // system will add a create delta operation
                deltaOperation = new AddDelta(modelCore.name, modelDelta.name);
                deltaOperation.setFieldOperationsForAddModule(modelDelta);
                operations.addModuleOperations.put(
                    "Delta - " + modelCore.name + " - " + modelDelta.name,
                    deltaOperation
                );
            }
        }
    }

    /**
     * A field on both sides with a different type throws in both loops, so a type change becomes a
     * DeleteField plus an AddField. Example: price int in the migration and price text in the
     * model give DeleteField(price, int) and AddField(price, text).
     */
    public void getModuleFieldDifference(SpleModule migrationModule, SpleModule modelModule, ModuleOperation modifyOperation) {
        ModifyField modifyFieldOperation;

        // check fields that no longer exist. create delete field operations for these fields
        for (Field migrationField : migrationModule.fieldsMap.values()) {
            try {
                Field modelField = modelModule.getField(migrationField.name);
                // ensuring consistency of field type for a field in migration and on models
                if (!modelField.type.equals(migrationField.type)) {
                    throw new VmjMigrationException(
                        "Different type for field " + modelField.name + " on migration and model"
                    );
                }
            }
            catch (VmjMigrationException e) {
                modifyOperation.addFieldOperation(new DeleteField(migrationField.name, migrationField.type));
            }
        }

        for (Field modelField : modelModule.fieldsMap.values()) {
            try {
                Field migrationField = migrationModule.getField(modelField.name);
                // ensuring consistency of field type for a field in migration and on models
                if (!modelField.type.equals(migrationField.type)) {
                    throw new VmjMigrationException(
                        "Different type for field " + modelField.name + " on migration and model"
                    );
                }
                // check for constraint changes
                modifyFieldOperation = new ModifyField(migrationField.name, migrationField.type);
                // Only constraint changes produce a ModifyField; same type and same constraint
                // names yield no operation.
                getFieldConstraintDifference(migrationField, modelField, modifyFieldOperation);
                if (!modifyFieldOperation.constraintsMap.isEmpty()) {
                    modifyOperation.addFieldOperation(modifyFieldOperation);
                }
            }
            catch (VmjMigrationException e) {
                // this field is not present in the migration but present in models. 
                // system will create an add field operation for this field
                AddField addFieldOperation = new AddField(modelField.name, modelField.type);
                addFieldOperation.setConstraints(modelField);
                modifyOperation.addFieldOperation(addFieldOperation); 
            }
        }
    }

    /**
     * Constraints are looked up by name only, so a constraint whose name is unchanged counts as
     * unchanged even if its other content differs.
     */
    public void getFieldConstraintDifference(Field migrationField, Field modelField, ModifyField modifyOperation) {
        // loop through all constraints on migration field to check whether one or more constraints are deleted
        // if the constraints exists in migration and no longer exist on models then system assumes that the constraint
        // has been deleted
        for (FieldConstraint migrationConstraint : migrationField.constraintsMap.values()) {
            try {
                modelField.getConstraint(migrationConstraint.name);
            }
            catch (VmjMigrationException e) {
                modifyOperation.setDeleteConstraints(migrationConstraint);
            }
        }

        // loop through all constraints on model field to check whether one or more constraints are added
        // if the constraints exist in model and not on the migration then the system assumes that a constraints has been added
        for (FieldConstraint modelConstraint : modelField.constraintsMap.values()) {
            try {
                migrationField.getConstraint(modelConstraint.name);
            }
            catch (VmjMigrationException e) {
                modifyOperation.setAddConstraints(modelConstraint);
            }
        }
    }

    /**
     * Looks in each modify operation for a field deleted and added again under the same name,
     * where the new type is uuid in any letter case, e.g. product deleted as text and added as
     * UUID.
     */
    public void getAlterFieldToModuleOperation(OperationCollection operations) {
        for (ModuleOperation moduleOperation : operations.modifyModuleOperations.values()) {
            // loop through delete field operations
            // check for delete field operations with the same name as an add field operation
            // with type uuid on the same module operation. 
            // check for add module operations with name same name as the deleted field but
            // not on the same module operation. for example delete field product_id, created
            // on module product, create module Product.
            Iterator<DeleteField> fieldOperationIterator = moduleOperation.deleteFieldOperations.values().iterator();
            while (fieldOperationIterator.hasNext()) {
                FieldOperation fieldOperation = fieldOperationIterator.next();
                AddField replacementField = moduleOperation.getAddFieldOperation(fieldOperation.name);
                if (replacementField != null) {
                    // check whether field is uuid
                    if (replacementField.type.toLowerCase().equals("uuid")) {
                        // check whether there is an added core module with the same name as the field
                        // and let the user map the deleted field onto it
                        Boolean isValidOperation = checkIfAlterFieldToModule(
                            operations,
                            fieldOperation,
                            moduleOperation
                        );
                        // Removal goes through the iterator because deleteFieldOperations is being
                        // iterated at that moment.
                        if (isValidOperation) {
                            // delete the operation base on the iterator
                            fieldOperationIterator.remove();
                            // The matching AddField is dropped as well, so neither a drop nor an
                            // add of that column remains.
                            moduleOperation.addFieldOperations.remove(replacementField.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only added core modules are candidates; delta additions are skipped. The module name must
     * equal the field name ignoring case: field product matches module Product, product_id does
     * not. Candidates with no added fields are skipped. Answers are read from System.in, which
     * stays open. Returns true when an AlterFieldToModule was created.
     */
    public Boolean checkIfAlterFieldToModule(
        OperationCollection operations, 
        FieldOperation fieldOperation, 
        ModuleOperation originModuleOperation
    ) {
        // ask the user whether the deleted field's data should be moved to a newly added core module
        Boolean created = false;
        Iterator<ModuleOperation> moduleOperationIterator = operations.addModuleOperations.values().iterator();
        while (moduleOperationIterator.hasNext()) {
            ModuleOperation moduleOperation = moduleOperationIterator.next();
            if (moduleOperation instanceof DeltaOperation) {continue;}
            // name of the added core module must be the same with the field
            if (moduleOperation.getModuleName().toLowerCase().equals(
                fieldOperation.name.toLowerCase()
            )) {
                // check the number of fields on the added core module/ delta module
                // to see whether it is more than 0 or not
                Integer moduleFieldSize = moduleOperation.addFieldOperations.size();
                if (moduleFieldSize == 0) {
                    continue;
                }

                // we have an added core module with name same with the field
                String originModuleName = getModuleFullName(originModuleOperation);
                Scanner scanner = new Scanner(System.in);
                System.out.println("The system detects a deleted field with the same name as an added core module.");
                System.out.println("Deleted field: " + originModuleName + " - " + fieldOperation.name);
                System.out.println("Would you like to transfer the data from the deleted field to the new module?");
                System.out.print("(Y/N): " );
                // next() reads one whitespace-delimited token; only y or Y accepts, and any other
                // token declines this module.
                String answer = scanner.next();
                if (answer.toLowerCase().equals("y")) {
                    // ask the user to choose 1 of the fields on the target module
                    Iterator<AddField> fieldOperationIterator = moduleOperation.addFieldOperations.values().iterator();
                    ArrayList<String[]> targetModuleFields = new ArrayList<String[]>();
                    AddField newField;
                    while (fieldOperationIterator.hasNext()) {
                        newField = fieldOperationIterator.next();
                        targetModuleFields.add(
                            new String[] {newField.name, newField.type}
                        );
                    } 
                    if (targetModuleFields.size() == 0) {
                        System.out.println("No suitable field on target module found found.");
                        System.out.println("Cancelling operation...");
                        continue;
                    }
                    // now we ask the user on where to map the deleted field
                    while (true) {
                        // the system will continue to ask the user if their input is invalid
                        if (!answer.matches("-?\\d+") || !validateFieldNumberAnswer(answer, moduleFieldSize)) {
                            // On first entry answer still holds "y", which is not a number, so the
                            // numbered list is always shown before any number is read. Valid
                            // numbers are 1 to moduleFieldSize.
                            System.out.println("The system detects the following fields on the target module:");
                            Integer counter = 1;
                            for (String[] eligibleField : targetModuleFields) {
                                System.out.println(
                                    counter.toString() + ". " + eligibleField[0] + " - " + eligibleField[1]
                                );
                                counter ++;
                            }
                            System.out.print("Enter chosen field's number (Enter N to cancel): ");
                            answer = scanner.next();
                            // N cancels only this module; the outer loop moves on to the next
                            // added module.
                            if (answer.toLowerCase().equals("n")) {
                                break;
                            }
                        }
                        else {
                            // the answer is valid
                            Integer fieldNumber = Integer.parseInt(answer);
                            // Advances fieldNumber times over the same map the list was built
                            // from, so choice 2 picks the second field shown.
                            Iterator<AddField> fieldSearchIterator = moduleOperation.addFieldOperations.values().iterator();
                            FieldOperation targetField = null;
                            for (int i = 1; i <= fieldNumber; i ++) {
                                targetField = fieldSearchIterator.next();
                            }

                            // a map field is there for us to create the operation
                            AlterFieldToModule newOperation = new AlterFieldToModule(
                                originModuleName,
                                fieldOperation.name,
                                getModuleFullName(moduleOperation),
                                targetField.name
                            );

                            // we need to set the operations under the newly created operation. doesn't
                            // matter whether its delta or core operation because both have the same dict
                            newOperation.addFieldOperations = moduleOperation.addFieldOperations;

                            // add the new operations to the operation collection
                            operations.alterFieldToModuleOperations.put(
                                originModuleName + " (" + fieldOperation.name + ")",
                                newOperation
                            );

                            // delete the addition module operation for the previous new module
                            moduleOperationIterator.remove();
                            created = true;
                            // At this point the alter operation shares the added module's field
                            // map (the same instance, not a copy), and the add-module entry is
                            // gone. break leaves only the prompt loop, so later added modules are
                            // still checked.
                            break;
                        }
                    }
                }
            }
        }
        return created;
    }

    /**
     * Core operation product gives PRODUCT_COMP; delta discount on core order gives
     * ORDER_DISCOUNT. Anything that is not a CoreOperation is cast to DeltaOperation.
     */
    private String getModuleFullName(ModuleOperation operation) {
        /* Gets a module operation's full name (Core_Comp/ Core_Delta) */

        return operation instanceof CoreOperation ? 
            operation.moduleName.toUpperCase() + "_COMP": 
            ((DeltaOperation)operation).getCoreName().toUpperCase() + "_" + operation.getModuleName().toUpperCase();
    }

    private void validateFieldConversionEligibility() {
    }

    /**
     * Accepts 1 to maxLength inclusive. With maxLength 3, "0", "-1" and "4" are rejected, and
     * numbers beyond int range fail to parse and return false.
     */
    private Boolean validateFieldNumberAnswer(String answer, Integer maxLength) {
        try {
            Integer answerInteger = Integer.parseInt(answer);
            if (answerInteger > 0 && answerInteger <= maxLength) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

}
