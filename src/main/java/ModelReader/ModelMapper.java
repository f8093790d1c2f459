/*
 * Sorts the model names that a JSON config lists under each selected feature into three maps: core
 * models, product models, and additions grouped under the core they extend. Features missing from
 * the config are skipped, and each entry in a feature's array must be a string. All the work
 * happens in the constructor, and the getters return the maps themselves.
 */
package ModelReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelMapper {
    /**
     * coreMap and productMap map full model names to formatted names, so a name listed under
     * several features is just written again with the same value.
     */
    private final Map<String, String> coreMap = new HashMap<>();
    private final Map<String, String> productMap = new HashMap<>();
    private final Map<String, List<String>> additionsMap = new HashMap<>();

    public ModelMapper(List<String> selectedFeatures, JSONObject jsonConfig) {
        for (String feature : selectedFeatures) {
            if (jsonConfig.has(feature)) {
                JSONArray modelArray = jsonConfig.getJSONArray(feature);
                for (int i = 0; i < modelArray.length(); i++) {
                    String modelName = modelArray.getString(i);

                    // For example, "shop.order.core" loses its suffix to become "shop.order" and
                    // maps to "MOrder".
                    if (modelName.endsWith(".core")) {
                        String base = modelName.substring(0, modelName.length() - ".core".length());
                        coreMap.put(modelName, ModelFormatter.formatCoreName(base));
                    } else if (modelName.contains(".product.")) {
                        // 9 is the length of ".product.", so "shop.product.basic" has base "basic"
                        // and maps to "PBasic".
                        String base = modelName.substring(modelName.lastIndexOf(".product.") + 9);
                        productMap.put(modelName, ModelFormatter.formatProductName(base));
                    } else {
                        String[] parts = modelName.split("\\.");
                        // Other names with at least two dot segments are additions: the
                        // second-to-last segment names the core and the last segment names the
                        // addition. For example, "order.discount" files "DDiscount" under
                        // "MOrder". Names with no dot are dropped.
                        if (parts.length >= 2) {
                            String coreBase = parts[parts.length - 2];
                            // When coreMap has no entry under this bare segment, the segment
                            // itself is formatted as a core name.
                            String formattedCore = coreMap.getOrDefault(coreBase, ModelFormatter.formatCoreName(coreBase));
                            String additionName = parts[parts.length - 1];
                            String formattedAddition = ModelFormatter.formatAdditionName(additionName);
                            // A list is created the first time a core name is seen, and an
                            // addition listed under two features appears in it twice.
                            additionsMap.computeIfAbsent(formattedCore, k -> new ArrayList<>()).add(formattedAddition);
                        }
                    }
                }
            }
        }
    }

    public Map<String, String> getCoreModules() {
        return coreMap;
    }

    public Map<String, String> getProductModules() {
        return productMap;
    }

    public Map<String, List<String>> getAdditions() {
        return additionsMap;
    }
}
