/*
 * Groups the field operations that belong to one module into separate add, delete and modify maps,
 * each keyed by field name in insertion order. setFieldOperationsForAddModule fills the add map
 * from an existing module's fields, while addFieldOperation files a single operation into the map
 * that matches its subclass. The getters look up one operation by field name and return null when
 * none is recorded.
 */
package MileRen.ModuleOperations;

import DatabaseState.StateObjects.Constraint.FieldConstraint;
import DatabaseState.StateObjects.Field.Field;
import DatabaseState.StateObjects.Module.SpleModule;

import MileRen.FieldOperations.AddField;
import MileRen.FieldOperations.DeleteField;
import MileRen.FieldOperations.FieldOperation;
import MileRen.FieldOperations.ModifyField;
import MileRen.MigrationOperation;

import java.util.LinkedHashMap;

public class ModuleOperation implements MigrationOperation {
    public String moduleName;

    /**
     * Each map holds one operation per field name, and a later put under the same name replaces
     * the earlier one. The maps are independent, so one field can appear in more than one of them.
     */
    public LinkedHashMap<String, AddField> addFieldOperations;
    public LinkedHashMap<String, DeleteField> deleteFieldOperations;
    public LinkedHashMap<String, ModifyField> modifyFieldOperations;


    public ModuleOperation(String name) {
        moduleName = name;


        addFieldOperations = new LinkedHashMap<>();
        deleteFieldOperations = new LinkedHashMap<>();

        modifyFieldOperations = new LinkedHashMap<>();
    }



    public String getModuleName() {
        return moduleName;
    }

    /**
     * Builds one AddField per field of the module, copying its name and type. Each primary or
     * foreign key constraint becomes an add-constraint operation, and other constraint types are
     * dropped by setAddConstraints.
     */
    public void setFieldOperationsForAddModule(SpleModule module){

        for(Field field : module.fieldsMap.values()){
            AddField operation = new AddField(field.name, field.type);
            for(FieldConstraint constraint: field.constraintsMap.values()){
                operation.setAddConstraints(constraint);
            }
            this.addFieldOperations.put(field.name, operation);
        }
    }

    public AddField getAddFieldOperation(String name){
        return addFieldOperations.get(name);

    }
    public DeleteField getDeleteFieldOperation(String name){
        return deleteFieldOperations.get(name);
    }
    public ModifyField getModifyFieldOperation(String name){
        return modifyFieldOperations.get(name);
    }

    /**
     * A plain FieldOperation, or any other subclass, matches none of the branches and is not
     * stored anywhere.
     */
    public void addFieldOperation(FieldOperation operation){
        if(operation instanceof AddField){
            this.addFieldOperations.put(operation.name, (AddField) operation);

        } else if(operation instanceof DeleteField){

            this.deleteFieldOperations.put(operation.name, (DeleteField) operation);

        }else if(operation instanceof ModifyField){

            this.modifyFieldOperations.put(operation.name, (ModifyField) operation);

        }
    }
}
