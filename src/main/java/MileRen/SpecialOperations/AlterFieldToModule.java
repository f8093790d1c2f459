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
}
