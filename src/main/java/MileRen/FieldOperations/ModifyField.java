/*
 * Marks a field as modified; all state and behavior come from FieldOperation.
 */
package MileRen.FieldOperations;

public class ModifyField extends FieldOperation {

    public ModifyField(String name, String type) {
        super(name, type);
    }


}
