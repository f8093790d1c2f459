/*
 * Builds a DatabaseState_2 in one of two ways. The first replays migration graph nodes in list
 * order. The second locates the configs folder, feature JSON and first UML file under
 * baseDirectory/projectName, then runs the core, product and addition module processors over them
 * in that order. The three setters must be called before buildDatabaseStateFromModels to replace
 * the built-in defaults.
 */
package DatabaseState;

import Graph.GraphNode;

import ModelReader.MigrationManager;

import ModuleProcessor.AdditionModuleProcessor;
import ModuleProcessor.CoreModuleProcessor;
import ModuleProcessor.ProductModuleProcessor;

import TalraTix.UMLPackageReader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;

public class DatabaseStateBuilder {

    private String projectName = "winvmj-webshop";
    private String productName = "Catalog";
    private String baseDirectory = "D:\\rse\\p-ide242\\";

    public void setprojectName(String name){
        this.projectName = name;
    }

    public void setproductName(String name){
        this.productName = name;
    }

    public void setbaseDirectory(String path){
        this.baseDirectory = path;
    }
    
    /**
     * Each node is applied in list order, so later migrations act on the state left by earlier
     * ones.
     */
    public DatabaseState_2 buildDatabaseStateFromMigrationFiles(ArrayList<GraphNode> nodes){
        DatabaseState_2 databaseState = new DatabaseState_2();
        for (GraphNode node : nodes) {
            databaseState.applyMigrationToState(node);
        }
        return databaseState;
    }

    public DatabaseState_2 buildDatabaseStateFromModels() {
        System.out.println(this.projectName);
        // Only an empty or null project name is rejected; the other two settings are used
        // unchecked.
        if (this.projectName == null || this.projectName.isEmpty()) {
            throw new IllegalStateException("Project name is not set.");
        }
    
        // Paths.get joins with the platform separator, so a base of "root" and project "shop"
        // gives root/shop/configs.
        String modelFolder = Paths.get(this.baseDirectory, this.projectName, "configs").toString();
        String jsonFile = Paths.get(this.baseDirectory, this.projectName, "feature_to_module.json").toString();
        String umlFolder = Paths.get(this.baseDirectory, this.projectName, "UML").toString();
    
        // Find the UML file
        Path umlFilePath = null;
        // Files.walk searches subfolders too, and the first .uml in walk order is taken.
        try (Stream<Path> umlPaths = Files.walk(Paths.get(umlFolder))) {
            umlFilePath = umlPaths
                .filter(path -> path.toString().endsWith(".uml"))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No .uml file found in the UML folder."));
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException becomes an IllegalStateException, so callers see one unchecked
            // failure type.
            throw new IllegalStateException("Error while searching for UML files.");
        }
        String umlFile = umlFilePath.toString();
    
        // Initialize components
        MigrationManager migrationManager = new MigrationManager(modelFolder, jsonFile, this.productName);
        UMLPackageReader reader = new UMLPackageReader(umlFile);
    
        // Initialize the database state
        DatabaseState_2 databaseState = new DatabaseState_2();
    
        // Core module processing
        CoreModuleProcessor coreModuleProcessor = new CoreModuleProcessor(migrationManager, reader);
        // Core modules are processed first, because the addition processor receives this same
        // databaseState afterwards.
        coreModuleProcessor.processCoreModules(databaseState);
    
        // Product module processing
        ProductModuleProcessor productModuleProcessor = new ProductModuleProcessor(migrationManager);
        productModuleProcessor.processProductModules();
    
        // Addition module processing
        AdditionModuleProcessor additionModuleProcessor = new AdditionModuleProcessor(migrationManager, reader, databaseState);
        additionModuleProcessor.processAdditionModules();

        return databaseState;
    }
    
}
