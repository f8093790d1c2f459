package TalraTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A UML class with its attributes, kept in the order they were added.
 */
public class ClassInfo {
    private final String id;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public ClassInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addProperty(String name, String type) {
        properties.add(new PropertyInfo(name, type));
    }

    public List<PropertyInfo> getProperties() {
        return properties;
    }
}
