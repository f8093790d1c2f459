/*
 * Marks a core module as deleted; its only state is the module name.
 */
package MileRen.ModuleOperations;

public class DeleteCore extends CoreOperation {



    public DeleteCore(String moduleName) {
        super(moduleName);

    }
}
