/*
 * A delta module that records its owning core only by name, so two deltas match when both their
 * names and their core names are equal.
 */
package DatabaseState.StateObjects.Module;

public class DeltaModule extends SpleModule {

    public String coreModule;

    public DeltaModule(String name, String coreModule) {
        super(name);
        this.coreModule = coreModule;
    }

    public Boolean compareModules(DeltaModule module) {
        if ((this.name.equals(module.name)) && this.coreModule.equals(module.coreModule)) {
            return true;
        } else {
            return false;
        }
    }

}
