package DatabaseState;

import Exceptions.VmjMigrationException;

import MileRen.ConstraintOperations.AddConstraint;
import MileRen.ConstraintOperations.ConstraintOperation;
import MileRen.ConstraintOperations.DeleteConstraint;
import MileRen.FieldOperations.AddField;
import MileRen.FieldOperations.DeleteField;
import MileRen.FieldOperations.FieldOperation;
import MileRen.FieldOperations.ModifyField;
import MileRen.ModuleOperations.ModuleOperation;

import java.util.LinkedHashMap;

public class SpleModule {

    public String name;
    public LinkedHashMap<String, Field> fieldsMap;

    public SpleModule(String moduleName) {

        this.name = moduleName;
        this.fieldsMap = new LinkedHashMap<>();
    }

    /**
     * Throws rather than returning null when the field is absent.
     */
    public Field getField(String fieldName) throws VmjMigrationException {
        Field field = fieldsMap.get(fieldName);
        if (field == null) {
            throw new VmjMigrationException("Field " + fieldName + " not found in module " + this.name);
        }
        return field;
    }

    /**
     * A field whose name is already present is replaced together with its constraints.
     */
    public void addField(FieldOperation operation) {
        // Creating the Field object with data from the operation
        Field field = new Field(operation.name, operation.type);

        // Add all constraint to the new field
        for (ConstraintOperation constraintOperation : operation.constraintsMap.values()) {
            field.addConstraint(constraintOperation);
        }

        // Add the new field to the current module
        fieldsMap.put(operation.name, field);
    }

    /**
     * Stores the given Field object itself under its own name, replacing any field of that name.
     */
    public void addSingleField(Field field) {
        // Add the given field to this module
        fieldsMap.put(field.name, field);
    }

    /**
     * Removing an absent name does nothing.
     */
    public void deleteField(String name) {
        fieldsMap.remove(name);
    }
    /**
     * Only constraints change; name and type stay. The field must exist, or applying its first
     * constraint throws NullPointerException.
     */
    public void modifyField(ModifyField operation) {
        // Retrieve the original field from the current module
        Field field = this.fieldsMap.get(operation.name);

        // Apply the constraint changes from the operation to the original field
        for (ConstraintOperation constraint : operation.constraintsMap.values()) {
            if (constraint instanceof AddConstraint) {
                field.addConstraint(constraint);
            } else if (constraint instanceof DeleteConstraint) {
                field.removeConstraint(constraint);
            }
        }
    }

    public void modifyModuleFields(ModuleOperation operation) {
        // Iterate through the list of field changes
        for (AddField addOperation : operation.addFieldOperations.values()) {
            this.addField(addOperation);
        }
        for (DeleteField deleteOperation : operation.deleteFieldOperations.values()) {
            this.deleteField(deleteOperation.name);
        }
        for (ModifyField modifyOperation : operation.modifyFieldOperations.values()) {
            this.modifyField(modifyOperation);
        }
    }
}
