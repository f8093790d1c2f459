/*
 * A core module in the schema state that also owns its delta modules by name. Delta modules are
 * created from a module operation's add-field list and changed by replaying a later operation.
 * getDeltaModule is the checked lookup, which raises VmjMigrationException when the name is
 * missing.
 */
package DatabaseState.StateObjects.Module;

import Exceptions.VmjMigrationException;

import MileRen.FieldOperations.FieldOperation;
import MileRen.ModuleOperations.ModuleOperation;

import java.util.LinkedHashMap;

public class CoreModule extends SpleModule {

    public LinkedHashMap<String, DeltaModule> deltaModulesMap = new LinkedHashMap<String, DeltaModule>();

    public CoreModule(String name) {
        super(name);
    }

    /**
     * Only addFieldOperations are applied here; the operation's delete and modify lists are
     * ignored. A delta with an existing name replaces the old one and its fields.
     */
    public void addDeltaModule(String deltaName,ModuleOperation operation) {
        DeltaModule module  = new DeltaModule(deltaName, this.name);
        for (FieldOperation fieldOperation : operation.addFieldOperations.values()){
            module.addField(fieldOperation);
        }
        this.deltaModulesMap.put(module.name, module);
    }

    public void dropDeltaModule(String deltaName) {
        this.deltaModulesMap.remove(deltaName);
    }

    /**
     * Equality is by name alone; fields and delta modules are not compared.
     */
    public Boolean compareCoreModules(CoreModule comparedCoreModule) {
        if (this.name.equals(comparedCoreModule.name)) {
            return true;
        }
        return false;
    }

    public void modifyDeltaModule(String deltaName, ModuleOperation operation) {
        // Unchecked lookup: the delta must already exist, or the next line throws
        // NullPointerException.
        DeltaModule deltaModule = this.deltaModulesMap.get(deltaName);
        deltaModule.modifyModuleFields(operation);
    }

    public DeltaModule getDeltaModule(String name) throws VmjMigrationException {
        DeltaModule deltaModule = this.deltaModulesMap.get(name);
        if (deltaModule == null) {
            throw new VmjMigrationException("Delta module " + name + " not found on core module " + this.name);
        }
        return deltaModule;
    }
}
