/*
 * Mutable holder of an attribute's name and type. toString renders "name: type", for example
 * "quantity: Integer", and CoreModuleProcessor.addFields reads both values to build a field.
 */
package TalraTix;

/**
 * A UML attribute: its name and its resolved type.
 */
public class PropertyInfo {
    private String name;
    private String type;

    public PropertyInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return name + ": " + type;
    }
}
