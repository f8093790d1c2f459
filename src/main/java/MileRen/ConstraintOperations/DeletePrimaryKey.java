/*
 * Delete-constraint operation for a primary key, carrying only its name.
 */
package MileRen.ConstraintOperations;

public class DeletePrimaryKey extends DeleteConstraint {
    public DeletePrimaryKey(String name) {
        super(name);
    }
}
