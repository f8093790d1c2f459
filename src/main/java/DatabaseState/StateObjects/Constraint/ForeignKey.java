/*
 * Foreign-key constraint that holds the referenced target name; the constructor does not set
 * targetModule, so it stays null unless assigned later.
 */
package DatabaseState.StateObjects.Constraint;

import DatabaseState.StateObjects.Module.SpleModule;

public class ForeignKey extends FieldConstraint {

    public SpleModule targetModule;
    public String target;

    public ForeignKey(String name, String target) {
        super(name);
        this.target = target;
    }
}
