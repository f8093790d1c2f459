/*
 * Sets up a migration run from a folder of XML feature files and a JSON mapping file. The
 * constructor checks the folder, picks an XML file whose name contains the target feature, parses
 * it into the list of selected features, loads the JSON and hands both to ModelMapper. All of this
 * happens once, and the getters only pass on the resulting lists and maps. A missing folder or an
 * unmatched feature makes construction throw IllegalArgumentException.
 */
package ModelReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class MigrationManager {
    private final File rootFolder;
    private final List<String> selectedFeatures;
    private final JsonConfigLoader configLoader;
    private final ModelMapper modelMapper;

    public MigrationManager(String folderName, String jsonFilePath, String targetFeature) {
        this.rootFolder = new File(folderName);
        if (!rootFolder.isDirectory()) {
            throw new IllegalArgumentException("Error: Folder '" + folderName + "' not found.");
        }

        this.selectedFeatures = new ArrayList<>();

        // Matching is by substring, so feature "pay" also matches "payment.xml". The first match
        // in listFiles order wins, and the File API does not specify that order.
        File targetFile = findXmlFile(targetFeature);
        if (targetFile != null) {
            FeatureParser parser = new FeatureParser();
            selectedFeatures.addAll(parser.parse(targetFile));
            // The JSON is loaded only after a match is found. If it cannot be read, the config is
            // empty and so are all the mappings, with no error thrown.
            this.configLoader = new JsonConfigLoader(jsonFilePath);
            this.modelMapper = new ModelMapper(selectedFeatures, configLoader.getJsonConfig());
        } else {
            throw new IllegalArgumentException("No XML file found for feature: " + targetFeature);
        }
    }

    private File findXmlFile(String targetFeature) {
        // listFiles returns null when the folder cannot be listed, and requireNonNull turns that
        // into a NullPointerException.
        for (File file : Objects.requireNonNull(rootFolder.listFiles((dir, name) -> name.endsWith(".xml")))) {
            if (file.getName().contains(targetFeature)) {
                return file;
            }
        }
        return null;
    }

    public Map<String, String> getCoreModules() {
        return modelMapper.getCoreModules();
    }

    public Map<String, String> getProductModules() {
        return modelMapper.getProductModules();
    }

    public Map<String, List<String>> getAdditions() {
        return modelMapper.getAdditions();
    }

    public List<String> getSelectedFeatures() {
        return selectedFeatures;
    }

    public JSONObject getJsonConfig() {
        return configLoader.getJsonConfig();
    }
}
