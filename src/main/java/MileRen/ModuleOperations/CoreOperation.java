/*
 * Operation on a core module; it only passes the module name to ModuleOperation.
 */
package MileRen.ModuleOperations;

public class CoreOperation extends ModuleOperation {


    public CoreOperation(String name) {
        super(name);

    }

}
