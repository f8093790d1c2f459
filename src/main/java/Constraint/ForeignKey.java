/*
 * Foreign key constraint with a name and target string; targetModule starts unset.
 */
package Constraint;

import DatabaseState.SpleModule;

public class ForeignKey extends FieldConstraint{

    public SpleModule targetModule;
    public String target;

    public ForeignKey(String name, String target){
        super(name);
        this.target = target;
    }

}
