/*
 * A column in a module's state: a name, a type string and its constraints, built and changed by
 * replaying constraint operations read from migrations. addConstraint and removeConstraint change
 * the map in place, and getConstraint is the checked lookup that reports a missing key as a
 * migration error.
 */
package DatabaseState.StateObjects.Field;

import DatabaseState.StateObjects.Constraint.FieldConstraint;
import DatabaseState.StateObjects.Constraint.ForeignKey;
import DatabaseState.StateObjects.Constraint.PrimaryKey;

import Exceptions.VmjMigrationException;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.ConstraintOperations.AddPrimaryKey;
import MileRen.ConstraintOperations.ConstraintOperation;

import java.util.LinkedHashMap;

public class Field {

    public String name;
    public String type;
    /**
     * Insertion-ordered; keys are pk or "fk - " plus the target, the same strings the loader uses.
     */
    public LinkedHashMap<String, FieldConstraint> constraintsMap;

    public Field(String name, String type) {
        this.name = name;
        this.type = type;
        this.constraintsMap = new LinkedHashMap<>();
    }

    public void addConstraint(ConstraintOperation constraint) {
        // A constraint operation of any other type leaves the map unchanged.
        if (constraint instanceof AddPrimaryKey) {
            constraintsMap.put("pk", new PrimaryKey("pk"));
            
        } else if (constraint instanceof AddForeignKey) {
            AddForeignKey fkOperation = (AddForeignKey) constraint;
            // The key matches the loader's: target orders gives fk - orders, so a field keeps one
            // foreign key per target and a repeat replaces the earlier one.
            String fkName = "fk - " + fkOperation.target;
            constraintsMap.put(fkName, new ForeignKey(fkName, fkOperation.target));
        }
    }

    public void removeConstraint(ConstraintOperation constraint) {
        // Removal goes by the operation's name, so a delete must carry the key the add produced;
        // an unknown name changes nothing.
        this.constraintsMap.remove(constraint.name);
    }

    public FieldConstraint getConstraint(String name) throws VmjMigrationException {
        FieldConstraint constraint = this.constraintsMap.get(name);
        if (constraint == null) {
            throw new VmjMigrationException("Constraint " + name + " not found in field " + this.name);
        }
        return constraint;
    }
}
