/*
 * Primary-key constraint, which Field.addConstraint stores under the key pk.
 */
package DatabaseState.StateObjects.Constraint;

public class PrimaryKey extends FieldConstraint {
    
    public PrimaryKey(String name) {
        super(name);
    }
}
