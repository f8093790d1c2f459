/*
 * Groups module operations by kind (add, delete, modify) plus field-to-module alterations, each in
 * an insertion-ordered map keyed by string, so iteration follows insertion order.
 */
package DatabaseState;

import MileRen.ModuleOperations.ModuleOperation;
import MileRen.SpecialOperations.AlterFieldToModule;

import java.util.LinkedHashMap;

public class OperationCollection {

    public LinkedHashMap<String, ModuleOperation> addModuleOperations = new LinkedHashMap<>();
    public LinkedHashMap<String, ModuleOperation> deleteModuleOperations = new LinkedHashMap<>();
    public LinkedHashMap<String, ModuleOperation> modifyModuleOperations = new LinkedHashMap<>();
    public LinkedHashMap<String, AlterFieldToModule> alterFieldToModuleOperations = new LinkedHashMap<>();
}
