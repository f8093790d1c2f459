/*
 * Delta module operation; the first argument becomes the core name and the second the module name.
 */
package MileRen.ModuleOperations;

public class ModifyDeltaField extends DeltaOperation {




    public ModifyDeltaField(String coreName, String moduleName) {
        super(coreName, moduleName);
    }
}
