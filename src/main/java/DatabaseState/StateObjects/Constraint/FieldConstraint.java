/*
 * Named constraint base; Field stores each one in its map under this same name.
 */
package DatabaseState.StateObjects.Constraint;

public class FieldConstraint {

    public String name;

    public FieldConstraint(String name) {
        this.name = name;
    }
}
