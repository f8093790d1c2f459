/*
 * Marks a core module as added; its only state is the module name.
 */
package MileRen.ModuleOperations;

public class AddCore extends CoreOperation {



    public AddCore(String moduleName) {
        super(moduleName);


    }
}
