/*
 * Base state of a module: an insertion-ordered map of fields keyed by name, built and changed by
 * replaying field operations. addField turns an operation and its constraint operations into a
 * Field. modifyField edits the constraints of an existing field, and modifyModuleFields applies a
 * whole module operation in a fixed order.
 */
package DatabaseState.StateObjects.Module;

import DatabaseState.StateObjects.Field.Field;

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

    public SpleModule(String name) {
        this.name = name;
        this.fieldsMap = new LinkedHashMap<>();
    }

    public Field getField(String name) throws VmjMigrationException {
        Field field = this.fieldsMap.get(name);
        if (field == null) {
            throw new VmjMigrationException("Field " + name + " not found in module " + this.name);
        }
        return field;
    }

    /**
     * Builds a fresh Field, so an existing field of the same name is replaced and its old
     * constraints are lost.
     */
    public void addField(FieldOperation operation) {
        Field field = new Field(operation.name, operation.type);
        for (ConstraintOperation constraintOperation : operation.constraintsMap.values()) {
            field.addConstraint(constraintOperation);
        }
        this.fieldsMap.put(operation.name, field);
    }

    public void addSingleField(Field field){
        this.fieldsMap.put(field.name, field);
    }

    public void deleteField(String name) {
        this.fieldsMap.remove(name);
    }

    /**
     * The field must already exist: this unchecked lookup makes a missing name fail with
     * NullPointerException. Only constraints change; the operation's type is not applied to the
     * field.
     */
    public void modifyField(ModifyField operation) {
        Field field = this.fieldsMap.get(operation.name);
        for (ConstraintOperation constraint : operation.constraintsMap.values()) {
            // Constraint operations that are neither adds nor deletes are skipped.
            if (constraint instanceof AddConstraint) {
                field.addConstraint(constraint);
            } else if (constraint instanceof DeleteConstraint) {
                field.removeConstraint(constraint);
            }
        }
    }

    /**
     * Adds run before deletes and deletes before modifies, so a field both added and deleted in
     * one operation ends up absent, and modifying a field deleted in the same operation fails.
     */
    public void modifyModuleFields(ModuleOperation operation) {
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
