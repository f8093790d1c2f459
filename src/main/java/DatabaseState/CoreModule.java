/*
 * Extends SpleModule with the core's delta modules, kept in insertion order and keyed by delta
 * name. Adding a delta builds it from an operation's add-field operations, and modifying one
 * passes the operation to the stored delta.
 */
package DatabaseState;

import Exceptions.VmjMigrationException;

import MileRen.FieldOperations.FieldOperation;
import MileRen.ModuleOperations.ModuleOperation;

import java.util.LinkedHashMap;

public class CoreModule extends SpleModule {
    public LinkedHashMap<String, DeltaModule> deltaModulesMap = new LinkedHashMap<>();

    public CoreModule(String name) {
        super(name);
    }

    /**
     * Only the operation's addFieldOperations are copied into the new delta.
     */
    public void addDeltaModule(String module, ModuleOperation ops) {
        DeltaModule newModule = new DeltaModule(module, this.name);

        for (FieldOperation fieldOps : ops.addFieldOperations.values()) {
            newModule.addField(fieldOps);
        }

        // A delta with the same name replaces the earlier entry while keeping its original
        // position.
        this.deltaModulesMap.put(newModule.name, newModule);
    }

    public void dropDeltaModule(String module) {
        this.deltaModulesMap.remove(module);
    }

    /**
     * Core modules compare equal by name alone; deltas and fields are ignored.
     */
    public Boolean compareCoreModules(CoreModule comparedCoreModule) {
        if (this.name.equals(comparedCoreModule.name)) {
            return true;
        }

        return false;
    }

    public void modifyDeltaModule(String module, ModuleOperation ops) {
        // Precondition: the delta must already be registered, because a missing name yields null
        // here.
        DeltaModule modifiedDeltaModule = this.deltaModulesMap.get(module);
        modifiedDeltaModule.modifyModuleFields(ops);
    }

    /**
     * Unlike a plain map lookup, an unknown name is reported as VmjMigrationException.
     */
    public DeltaModule getDeltaModule(String name) throws VmjMigrationException {
        DeltaModule deltaModule = this.deltaModulesMap.get(name);
        if (deltaModule == null) {
            throw new VmjMigrationException(
                "Delta module " + name + " not found on core module " + this.name
            );
        }
        return deltaModule;
    }

}
