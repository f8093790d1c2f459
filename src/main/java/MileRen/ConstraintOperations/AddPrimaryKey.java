/*
 * Add-constraint operation for a primary key, carrying only its name.
 */
package MileRen.ConstraintOperations;

public class AddPrimaryKey extends AddConstraint {
    public AddPrimaryKey(String name) {
        super(name);
    }
}
