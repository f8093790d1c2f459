/*
 * Base type for constraint operations; it holds the constraint name and counts as a
 * MigrationOperation.
 */
package MileRen.ConstraintOperations;

import MileRen.MigrationOperation;

public class ConstraintOperation implements MigrationOperation {
    public String name;
    public ConstraintOperation(String name) {
        this.name = name;
    }
}
