/*
 * Holds the loaded migration nodes in load order and answers questions about them. After the nodes
 * are added, resolveDependency links each node to its parent by name. checkAppliedMigrations marks
 * the nodes that are applied, so getNodesByAppliedState can split them into applied and pending
 * lists.
 */
package Graph;

import java.util.ArrayList;

public class MigrationGraph {

    public ArrayList<GraphNode> nodes;

    public MigrationGraph() {
        this.nodes = new ArrayList<GraphNode>();
    }

    public void addNode(GraphNode node) {
        this.nodes.add(node);
    }

    public void resolveDependency() {
        for (GraphNode node : nodes) {
            if (node.dependencyName == "") {
                node.dependency = null;
            } else {
                // Scans every other node; if several share the dependency name, the last one in
                // the list wins, and with no match the link stays as it was.
                for (GraphNode parentNode : nodes) {
                    if (node == parentNode) {
                        continue;
                    } else if (parentNode.name.equals(node.dependencyName)) {
                        node.setDependency(parentNode);
                    }
                }
            }
        }
    }

    public String getLatestMigrationName() {
        String currentHighestMigration = "";
        int currentHighestNumber = 0;
        for(GraphNode node: nodes){
            // Characters 10 to 13 follow the ten-letter prefix: migrations0007.xml gives 0007,
            // parsed as 7. A shorter or non-numeric name throws.
            String migrationNumberString = node.name.substring(10, 14);
            int migrationNumber = Integer.parseInt(migrationNumberString );
            // Strictly greater, so when two nodes share a number the earlier one is kept.
            if (migrationNumber > currentHighestNumber){
                currentHighestNumber = migrationNumber;
                currentHighestMigration = node.name;
            }
        }
        if(currentHighestNumber==0){
            currentHighestMigration = "migrations0000.xml";
        }
       return currentHighestMigration;
    }

    /**
     * Names with no matching node are ignored; marks are never cleared, so repeated calls only add
     * to them.
     */
    public void checkAppliedMigrations(ArrayList<String> appliedMigrations){
        for (String appliedMigrationName : appliedMigrations) {
            for (GraphNode node : nodes) {
                if (node.name.equals(appliedMigrationName)) {
                    node.applied = true;
                    break;
                }
            }
        }
    }

    public ArrayList<GraphNode> getNodesByAppliedState(Boolean appliedState){
        ArrayList<GraphNode> nodeList = new ArrayList<GraphNode>();
        for(GraphNode node : this.nodes){
            // True exactly when applied equals appliedState: applied true and state true gives
            // false xor true, which is true.
            if(!node.applied ^ appliedState){
                nodeList.add(node);
            }
        }
        return nodeList;
    }
}
