/*
 * Marks a delta module of a named core as added; its state comes from DeltaOperation.
 */
package MileRen.ModuleOperations;

public class AddDelta extends DeltaOperation {



    public AddDelta(String coreName, String deltaName) {
        super(coreName, deltaName);
    }
}
