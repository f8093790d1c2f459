/*
 * Delete-constraint operation for a foreign key; the constructor records its name and target.
 */
package MileRen.ConstraintOperations;

public class DeleteForeignKey extends DeleteConstraint {
    public String target;
    public String origin;
    public DeleteForeignKey(String name, String target) {
        super(name);
        this.target = target;
    }
}
