/*
 * Primary key constraint carrying only the name stored by its superclass.
 */
package Constraint;

public class PrimaryKey extends FieldConstraint{
    public PrimaryKey(String name){
        super(name);
    }
}
