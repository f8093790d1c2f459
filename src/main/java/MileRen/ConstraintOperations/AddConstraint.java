/*
 * Marks an operation that adds a constraint, identified by its name.
 */
package MileRen.ConstraintOperations;

public class AddConstraint extends ConstraintOperation {

    public AddConstraint(String name) {
        super(name);
    }
}
