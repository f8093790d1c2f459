package MileRen.SpecialOperations;

import MileRen.FieldOperations.AddField;

import java.util.LinkedHashMap;

/**
 * Holds origin and target module and field names for one change across modules.
 */
public class AlterFieldToModule implements SpecialOperation {

    public String originModule;
    public String originField;
    public String targetModule;
    public String targetField;

    public LinkedHashMap<String, AddField> addFieldOperations;


    public AlterFieldToModule(String originModule, String originField, String targetModule, String targetField){
        this.originModule = originModule;
        this.originField = originField;
        this.targetModule = targetModule;
        this.targetField = targetField;

        // Starts empty and keeps insertion order.
        this.addFieldOperations = new LinkedHashMap<>();
    }

    /**
     * originModule and targetModule hold table names. The module is the text before the first
     * underscore, lower-cased as modules are registered: ORDER_COMP gives "order".
     */
    public static String moduleOf(String tableName) {
        return tableName.split("_")[0].toLowerCase();
    }
}
