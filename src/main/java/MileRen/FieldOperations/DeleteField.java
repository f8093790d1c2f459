/*
 * Marks a field as deleted; all state and behavior come from FieldOperation.
 */
package MileRen.FieldOperations;

public class DeleteField extends FieldOperation {



    public DeleteField(String name, String type) {
        super(name, type);
    }
}
