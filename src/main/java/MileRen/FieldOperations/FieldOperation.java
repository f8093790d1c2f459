/*
 * Describes a change to one field, by name and type, along with the constraint operations that go
 * with it. Constraint operations are kept in insertion order, keyed by constraint name, so a later
 * constraint with the same name replaces the earlier one. setConstraints and setAddConstraints
 * build add operations from a Field's constraints, and setDeleteConstraints builds delete
 * operations. Only primary and foreign keys are recognised; any other constraint type is skipped
 * and leaves the map unchanged.
 */
package MileRen.FieldOperations;

import DatabaseState.StateObjects.Constraint.FieldConstraint;
import DatabaseState.StateObjects.Constraint.ForeignKey;
import DatabaseState.StateObjects.Constraint.PrimaryKey;
import DatabaseState.StateObjects.Field.Field;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.ConstraintOperations.AddPrimaryKey;
import MileRen.ConstraintOperations.ConstraintOperation;
import MileRen.ConstraintOperations.DeleteForeignKey;
import MileRen.ConstraintOperations.DeletePrimaryKey;
import MileRen.MigrationOperation;

import java.util.LinkedHashMap;

public class FieldOperation implements MigrationOperation {
    public String name;
    public String type;
    public LinkedHashMap<String, ConstraintOperation> constraintsMap; //ConstraintName -> ContrOperation

    public FieldOperation(String name, String type){
        this.name = name;
        this.type = type;

        this.constraintsMap = new LinkedHashMap<>();
    }

    /**
     * Walks the field's constraints in their map order and turns each one into an add operation
     * through setAddConstraints.
     */
    public void setConstraints(Field field){
        for(FieldConstraint constraint : field.constraintsMap.values()){
            setAddConstraints(constraint);
        }
    }

    public void setAddConstraints(FieldConstraint constraint){
        if(constraint instanceof PrimaryKey){    //PK
            this.constraintsMap.put(constraint.name, new AddPrimaryKey(constraint.name));
        }else if(constraint instanceof ForeignKey fk){    //FK

            // The foreign key's target is carried into the add operation, so the operation knows
            // what the key refers to.
            this.constraintsMap.put(constraint.name, new AddForeignKey(constraint.name, fk.target));


        }
    }

    public void setDeleteConstraints(FieldConstraint constraint){
        if(constraint instanceof PrimaryKey){    //PK
            this.constraintsMap.put(constraint.name, new DeletePrimaryKey(this.name));
        }else if(constraint instanceof ForeignKey fk){    //FK

            this.constraintsMap.put(constraint.name, new DeleteForeignKey(constraint.name, fk.target));


        }
    }
}
