/*
 * Reads a JSON file once, at construction, and keeps the parsed object, which getJsonConfig
 * returns on every call.
 */
package ModelReader;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;

public class JsonConfigLoader {
    private final JSONObject jsonConfig;

    public JsonConfigLoader(String jsonFilePath) {
        this.jsonConfig = loadJson(jsonFilePath);
    }

    private JSONObject loadJson(String path) {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are concatenated with the line endings that readLine strips dropped, so
                // the whole file becomes one string.
                content.append(line);
            }
            System.out.println("Loaded JSON configuration: " + path);
            return new JSONObject(content.toString());
        } catch (Exception e) {
            System.err.println("Error reading JSON file: " + path);
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public JSONObject getJsonConfig() {
        return jsonConfig;
    }
}
