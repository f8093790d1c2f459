/*
 * Base field constraint holding only a mutable name that subclasses set.
 */
package Constraint;

public class FieldConstraint {
    public String name;

    public FieldConstraint(String name) {
        this.name = name;
    }
}
