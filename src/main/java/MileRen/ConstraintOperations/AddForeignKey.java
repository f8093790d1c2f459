/*
 * Add-constraint operation for a foreign key, carrying the target it references.
 */
package MileRen.ConstraintOperations;

public class AddForeignKey extends AddConstraint {
    public String target;
    public AddForeignKey(String name, String target) {
        super(name);
        this.target = target;
    }
}
