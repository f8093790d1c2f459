/*
 * Reads migration XML files from a product folder into a MigrationGraph. loadMigrationsIntoGraph
 * reads each file's Dependency name, its Operations list, an optional Special list and a Seeding
 * section. loadFieldOperations, loadFieldForAlterFieldToModule and loadConstraints turn those
 * elements into module, field and constraint operation objects, and one GraphNode is added per
 * file. setMigrationPath and setproductName only take effect if called before loading, because the
 * folder path is built when loading starts.
 */
package Loader;

import Graph.GraphNode;
import Graph.MigrationGraph;
import Graph.SeedingCommands;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.ConstraintOperations.AddPrimaryKey;
import MileRen.ConstraintOperations.DeleteForeignKey;
import MileRen.ConstraintOperations.DeletePrimaryKey;
import MileRen.FieldOperations.AddField;
import MileRen.FieldOperations.DeleteField;
import MileRen.FieldOperations.FieldOperation;
import MileRen.FieldOperations.ModifyField;
import MileRen.ModuleOperations.AddCore;
import MileRen.ModuleOperations.AddDelta;
import MileRen.ModuleOperations.DeleteCore;
import MileRen.ModuleOperations.DeleteDelta;
import MileRen.ModuleOperations.ModifyCoreField;
import MileRen.ModuleOperations.ModifyDeltaField;
import MileRen.ModuleOperations.ModuleOperation;
import MileRen.SpecialOperations.AlterFieldToModule;
import MileRen.SpecialOperations.SpecialOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigrationLoader {

    /**
     * The default is relative to the working folder. setMigrationPath builds the path with the platform
     * separator instead.
     */
    private String MIGRATION_PATH = "src/main/resources/Migrations";

    /**
     * Replaced by a new graph on each load, so results from an earlier load are never merged into
     * a later one.
     */
    private MigrationGraph graph;

    /**
     * Subfolder under the migration path that holds one product's migration files.
     */
    private String productName = "";

    public void setMigrationPath(String path) {
        // Files are then read from path/Migrations/productName.
        this.MIGRATION_PATH = path + File.separator + "Migrations";
    }

    public void setproductName(String productName) {
        this.productName = productName;
    }

    /**
     * Each file in the product folder is parsed as a migration, with no filter on extension. Any
     * exception stops loading and is thrown on as an IllegalStateException. Files are
     * taken in name order, which for migrationsNNNN.xml is number order. Dependencies are not
     * linked here.
     */
    public MigrationGraph loadMigrationsIntoGraph() {
        graph = new MigrationGraph();
        try {
            File migrationSource = new File(MIGRATION_PATH + File.separator + productName);
            // A missing folder is not an error: the empty graph is returned after a message on
            // standard error.
            if (!migrationSource.exists() || !migrationSource.isDirectory()) {
                System.err.println("Migration folder not found: " + migrationSource.getAbsolutePath());
                return this.graph;
            }

            File[] migrationFiles = migrationSource.listFiles();
            // listFiles returns null when the folder cannot be read, so this also ends with an
            // empty graph.
            if (migrationFiles == null) {
                System.err.println("No files found in migration folder: " + migrationSource.getAbsolutePath());
                return this.graph;
            }
            Arrays.sort(migrationFiles);

            for (File migrationFile : migrationFiles) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or DTDs from migration files
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // An unsupported feature makes setFeature throw ParserConfigurationException,
                // which ends the whole load through the catch below.
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(migrationFile);
                doc.getDocumentElement().normalize();

                // The file name, extension included, becomes the node name, which
                // getLatestMigrationName and dependency links both match against.
                String migrationName = migrationFile.getName();

                // Only the first Dependency element is read; without one, item(0) is null and
                // getAttribute throws, which fails the whole load.
                Element dependencyElement = (Element) doc.getElementsByTagName("Dependency").item(0);
                String dependencyName = dependencyElement.getAttribute("name");

                Element operationParentElement = (Element) doc.getElementsByTagName("Operations").item(0);
                // getElementsByTagName matches descendants at any depth, in document order.
                NodeList operationNodeList = operationParentElement.getElementsByTagName("Operation");
                ArrayList<ModuleOperation> operationsList = new ArrayList<ModuleOperation>();
                for (int i = 0; i < operationNodeList.getLength(); i++) {
                    Element operationElement = (Element) operationNodeList.item(i);
                    String operationType = operationElement.getAttribute("type");
                    String moduleName = operationElement.getAttribute("name");
                    String operationImplementation = operationElement.getAttribute("operation");
                    ModuleOperation operation;

                    // Elements whose type is neither core nor delta, or whose operation is not
                    // add, drop or modify, are skipped without error.
                    if (operationType.equals("core")) {
                        if (operationImplementation.equals("add")) {
                            operation = new AddCore(moduleName);
                            // Field elements are gathered from anywhere inside this Operation
                            // element.
                            loadFieldOperations(operation, operationElement.getElementsByTagName("Field"));
                            operationsList.add(operation);
                        } else if (operationImplementation.equals("drop")) {
                            // Drop operations read no fields.
                            operation = new DeleteCore(moduleName);
                            operationsList.add(operation);
                        } else if (operationImplementation.equals("modify")) {
                            operation = new ModifyCoreField(moduleName);
                            loadFieldOperations(operation, operationElement.getElementsByTagName("Field"));
                            operationsList.add(operation);
                        }
                    } else if (operationType.equals("delta")) {
                        // Delta operations also name the core module they belong to.
                        String coreName = operationElement.getAttribute("core");

                        if (operationImplementation.equals("add")) {
                            operation = new AddDelta(coreName, moduleName);
                            loadFieldOperations(operation, operationElement.getElementsByTagName("Field"));
                            operationsList.add(operation);
                        } else if (operationImplementation.equals("drop")) {
                            operation = new DeleteDelta(coreName, moduleName);
                            operationsList.add(operation);
                        } else if (operationImplementation.equals("modify")) {
                            operation = new ModifyDeltaField(coreName, moduleName);
                            loadFieldOperations(operation, operationElement.getElementsByTagName("Field"));
                            operationsList.add(operation);
                        }
                    }
                }

                ArrayList<SpecialOperation> specialOperations = new ArrayList<SpecialOperation>();
                // Special is optional; when it is absent the node gets an empty list of special
                // operations.
                Element specialOperationParentElement = (Element) doc.getElementsByTagName("Special").item(0);
                NodeList specialOperationNodeList;
                if (specialOperationParentElement != null) {
                    specialOperationNodeList = specialOperationParentElement.getElementsByTagName("Operation");
                    for (int i = 0; i < specialOperationNodeList.getLength(); i++) {
                        Element operationElement = (Element) specialOperationNodeList.item(i);
                        // AlterFieldToModule is the only special type read; other types are
                        // ignored.
                        if (operationElement.getAttribute("type").equals("AlterFieldToModule")) {
                            String originModule = operationElement.getAttribute("originModule");
                            String originField = operationElement.getAttribute("originField");
                            String targetModule = operationElement.getAttribute("targetModule");
                            String targetField = operationElement.getAttribute("targetField");
                            AlterFieldToModule newOperation = new AlterFieldToModule(originModule, originField, targetModule, targetField);
                            // Only Field elements with operation add are read for this operation.
                            loadFieldForAlterFieldToModule(newOperation, operationElement.getElementsByTagName("Field"));
                            specialOperations.add(newOperation);
                        }
                    }
                }

                SeedingCommands seeding = new SeedingCommands();
                // Seeding is required: a missing Seeding, PreOperation or PostOperation element
                // makes loadSeeding throw, which fails the load.
                loadSeeding(seeding,doc.getElementsByTagName("Seeding").item(0));

                graph.addNode(new GraphNode(migrationName, dependencyName, operationsList, specialOperations, seeding));
            }

        } catch (Exception e) {
            // Any failure, whether from parsing or a missing element, discards the partly built
            // graph and is rethrown with the cause attached.
            throw new IllegalStateException("Migrations could not be loaded: " + e, e);
        }
        return this.graph;
    }

    /**
     * The operation attribute of each Field picks add, delete or modify, and other values are
     * skipped. The maps are keyed by field name, so when one operation repeats a name only the
     * last element is kept.
     */
    private void loadFieldOperations(ModuleOperation operation, NodeList fieldsList) {
        for (int i = 0; i < fieldsList.getLength(); i++) {
            Element fieldElement = (Element) fieldsList.item(i);
            String fieldName = fieldElement.getAttribute("name");
            String fieldType = fieldElement.getAttribute("type");
            String fieldOperationType = fieldElement.getAttribute("operation");
            if (fieldOperationType.equals("add")) {
                AddField fieldOperation = new AddField(fieldName, fieldType);
                loadConstraints(fieldOperation, fieldElement.getElementsByTagName("Constraint"));
                operation.addFieldOperations.put(fieldName, fieldOperation);
            } else if (fieldOperationType.equals("delete")) {
                // Deletes read no constraints.
                operation.deleteFieldOperations.put(fieldName, new DeleteField(fieldName, fieldType));
            } else if (fieldOperationType.equals("modify")) {
                // Modify reads constraints as well; SpleModule.modifyField later applies the adds
                // and deletes among them.
                ModifyField fieldOperation = new ModifyField(fieldName, fieldType);
                loadConstraints(fieldOperation, fieldElement.getElementsByTagName("Constraint"));
                operation.modifyFieldOperations.put(fieldName, fieldOperation);
            }
        }
    }

    /**
     * A reduced loadFieldOperations that handles only add fields and skips every other operation
     * value.
     */
    private void loadFieldForAlterFieldToModule(AlterFieldToModule operation, NodeList fieldsList) {
        for (int i = 0; i < fieldsList.getLength(); i++) {
            Element fieldElement = (Element) fieldsList.item(i);
            String fieldName = fieldElement.getAttribute("name");
            String fieldType = fieldElement.getAttribute("type");
            String fieldOperationType = fieldElement.getAttribute("operation");
            if (fieldOperationType.equals("add")) {
                AddField fieldOperation = new AddField(fieldName, fieldType);
                loadConstraints(fieldOperation, fieldElement.getElementsByTagName("Constraint"));
                operation.addFieldOperations.put(fieldName, fieldOperation);
            }
        }
    }

    /**
     * Keys follow Field's scheme, pk for primary keys and "fk - " plus the target for foreign
     * keys, so a later delete removes the entry an add created. Names other than pk or fk, and
     * types other than add or delete, are skipped.
     */
    private void loadConstraints(FieldOperation operation, NodeList constraintsList) {
        for (int i = 0; i < constraintsList.getLength(); i++) {
            Element constraintElement = (Element) constraintsList.item(i);
            String constraintName = constraintElement.getAttribute("name");
            String constraintType = constraintElement.getAttribute("type");
            if (constraintName.equals("pk")) {
                if (constraintType.equals("add")) {
                    operation.constraintsMap.put("pk", new AddPrimaryKey("pk"));
                } else if (constraintType.equals("delete")) {
                    operation.constraintsMap.put("pk", new DeletePrimaryKey("pk"));
                }
            } else if (constraintName.equals("fk")) {
                String fkTarget = constraintElement.getAttribute("target");
                // For example, target users gives the key fk - users, so each field operation
                // holds one entry per target.
                String fkName = "fk - " + fkTarget;
                if (constraintType.equals("add")) {
                    operation.constraintsMap.put(fkName, new AddForeignKey(fkName, fkTarget));
                } else if (constraintType.equals("delete")) {
                    operation.constraintsMap.put(fkName, new DeleteForeignKey(fkName, fkTarget));
                }
            }
        }
    }

    private void loadSeeding(SeedingCommands seeding, Node seedingNode) {
        // The cast expects an element node; a null seedingNode makes the next line throw.
        Element seedingElement = (Element) seedingNode;
        Element preOperationElement = (Element) seedingElement.getElementsByTagName("PreOperation").item(0);
        Element postOperationElement = (Element) seedingElement.getElementsByTagName("PostOperation").item(0);

        // These new lists replace the empty ones the SeedingCommands constructor created.
        seeding.preOperation = getSeedingFileNames(preOperationElement.getElementsByTagName("Seed"));
        seeding.postOperation = getSeedingFileNames(postOperationElement.getElementsByTagName("Seed"));

    }

    private ArrayList<String> getSeedingFileNames(NodeList operationNodeList) {
        ArrayList<String> fileNames = new ArrayList<String>();
        for (int i = 0; i < operationNodeList.getLength(); i++) {
            Element operationElement = (Element) operationNodeList.item(i);
            // Names are collected in the order the Seed elements appear in the document.
            String fileName = operationElement.getAttribute("filename");
            fileNames.add(fileName);
        }
        return fileNames;
    }

}
