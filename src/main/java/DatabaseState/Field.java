/*
 * A named, typed field whose constraints sit in an insertion-ordered map keyed by constraint name;
 * constraint operations add or remove entries, and lookup by a missing name throws a migration
 * exception.
 */
package DatabaseState;

import Constraint.FieldConstraint;
import Constraint.ForeignKey;
import Constraint.PrimaryKey;

import Exceptions.VmjMigrationException;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.ConstraintOperations.AddPrimaryKey;
import MileRen.ConstraintOperations.ConstraintOperation;

import java.util.LinkedHashMap;

public class Field {

    public String name;
    public String type;
    public LinkedHashMap<String, FieldConstraint> constraintsMap;


    public Field(String name, String type) {
        this.name = name;
        this.type = type;
        this.constraintsMap = new LinkedHashMap<>();
    }

    public void addConstraint(ConstraintOperation constraint) {
        if (constraint instanceof AddPrimaryKey) {
            // Every primary key uses the key "pk", so adding a second one replaces the first.
            constraintsMap.put("pk", new PrimaryKey("pk"));
        } else if (constraint instanceof AddForeignKey) {
            // The key comes from the target, e.g. target "Order" gives "fk - Order", so only one
            // foreign key per target is kept.
            String fkName = "fk - " + ((AddForeignKey) constraint).target;
            constraintsMap.put(fkName, new ForeignKey(fkName, ((AddForeignKey) constraint).target));
        }
    }

    /**
     * Removes by the operation's name; an absent name leaves the map unchanged.
     */
    public void removeConstraint(ConstraintOperation constraint) {
        constraintsMap.remove(constraint.name);
    }

    public FieldConstraint getConstraint(String name) throws VmjMigrationException {
        FieldConstraint constraint = constraintsMap.get(name);
        if (constraint == null) {
            throw new VmjMigrationException("Constraint " + name + " not found in field " + this.name);
        }
        return constraint;
    }
}
