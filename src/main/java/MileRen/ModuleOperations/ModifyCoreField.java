/*
 * Core module operation whose only state is the module name from ModuleOperation.
 */
package MileRen.ModuleOperations;

public class ModifyCoreField extends CoreOperation {


    public ModifyCoreField(String name) {
        super(name);
    }
}
