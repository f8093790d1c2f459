/*
 * Module operation on a delta module. The delta name is stored as the inherited moduleName, and
 * the name of the core it belongs to is kept in coreName.
 */
package MileRen.ModuleOperations;

public class DeltaOperation extends ModuleOperation {

    public String coreName;



    public DeltaOperation(String coreName, String deltaName) {
        super(deltaName);
        this.coreName = coreName;
    }

    public String getCoreName(){
        return this.coreName;
    }
}
