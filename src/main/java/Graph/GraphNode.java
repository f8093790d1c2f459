/*
 * One migration file as a graph node: its module operations, special operations and seeding
 * commands, plus a link to the migration it depends on.
 */
package Graph;

import MileRen.ModuleOperations.ModuleOperation;
import MileRen.SpecialOperations.SpecialOperation;

import java.util.ArrayList;

public class GraphNode {
    public String name;
    public String dependencyName;
    public ArrayList<ModuleOperation> operations;
    public ArrayList<SpecialOperation> specialOperations;
    /**
     * Null until MigrationGraph.resolveDependency finds the node whose name equals dependencyName.
     */
    public GraphNode dependency;
    /**
     * Starts false; MigrationGraph.checkAppliedMigrations sets it from a list of applied migration
     * names.
     */
    public Boolean applied;
    public SeedingCommands seeding;

    public GraphNode(String name, String dependency, ArrayList<ModuleOperation> operations, ArrayList<SpecialOperation> specialOperations, SeedingCommands seeding) {
        this.name = name;
        this.dependencyName = dependency;
        this.operations = operations;
        this.specialOperations = specialOperations;
        this.applied = false;
        this.seeding= seeding;
    }

    public void setDependency(GraphNode dependency) {
        this.dependency = dependency;
    }
}
