/*
 * Marks a field as added; all state and behavior come from FieldOperation.
 */
package MileRen.FieldOperations;

public class AddField extends FieldOperation {



    public AddField(String name, String type) {
        super(name, type);
    }
}
