/*
 * Module that also records the name of the core module it belongs to.
 */
package DatabaseState;

public class DeltaModule extends SpleModule {

    public String coreModule;

    public DeltaModule(String name, String coreModule) {
        super(name);
        this.coreModule = coreModule;
    }

    /**
     * True only when both the name and the core module name are equal.
     */
    public Boolean compareModules(DeltaModule module) {
        if (this.name.equals(module.name)) {
            if (this.coreModule.equals(module.coreModule)) {
                return true;
            }
        }
        return false;
    }

}
