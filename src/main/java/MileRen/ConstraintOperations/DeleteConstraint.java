/*
 * Marks an operation that removes a constraint, identified by its name.
 */
package MileRen.ConstraintOperations;

public class DeleteConstraint extends ConstraintOperation {
    public DeleteConstraint(String name) {
        super(name);
    }
}
