/*
 * Marks a delta module of a named core as deleted; its state comes from DeltaOperation.
 */
package MileRen.ModuleOperations;

public class DeleteDelta extends DeltaOperation {




    public DeleteDelta(String coreName, String deltaName) {
        super(coreName, deltaName);

    }
}
