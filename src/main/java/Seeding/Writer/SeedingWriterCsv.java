package Seeding.Writer;

import DatabaseState.DatabaseState_2;
import DatabaseState.StateObjects.Field.Field;
import DatabaseState.StateObjects.Module.CoreModule;
import DatabaseState.StateObjects.Module.DeltaModule;
import DatabaseState.StateObjects.Module.SpleModule;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

// CSV migration file structure
// Core, Delta, fields
//
// Notes:
// Seeding value for core+comp will be seperate with non core+comp
// Core name will have direct name
// Delta name will be on the delta field
public class SeedingWriterCsv {
    /**
     * Writes one CSV per module: a header row, then one example row. Columns are Core, Delta, then
     * the field names in fieldsMap iteration order. The example row walks the same map, so its
     * values line up under these headers.
     */
    public void writeCsvMigrationFileForSingleModule(String seedingPath, SpleModule module) throws IOException {
        List<String> headers = new ArrayList<>(Arrays.asList("Core", "Delta"));
        headers.addAll(module.fieldsMap.values().stream().map(field -> field.name).toList());
        CSVFormat format = CSVFormat.DEFAULT.builder().setHeader(headers.toArray(new String[0])).build();
        String[] moduleNameSplit = getModuleNameSplit(module);

        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
        String timestamp = LocalDateTime.now().format(fmt);
        // File name is the core name, then the delta name for a DeltaModule or "Comp" otherwise,
        // then a timestamp to the second. A second write for the same module within one second
        // overwrites the first file.
        // Both are closed on the way out, also after an I/O error.
        try (FileWriter writer = new FileWriter(seedingPath + "/" + moduleNameSplit[0] + "_" + (module.getClass().equals(DeltaModule.class) ? moduleNameSplit[1] : "Comp") + "_" + timestamp + ".csv");
             CSVPrinter printer = new CSVPrinter(writer, format)) {
            List<String> exampleRecord = getExampleRecord(module);
            printer.printRecord(exampleRecord.toArray());
            printer.flush();
        }
    }

    /**
     * First two cells come from getModuleNameSplit: core gives [name, "Comp"], delta gives [core
     * name, delta name]. Fields typed string, varchar or uuid (any case) get the placeholder '',
     * all others an empty cell.
     */
    private List<String> getExampleRecord(SpleModule module) {
        String[] moduleNameSplit = getModuleNameSplit(module);
        List<String> exampleRecord = new ArrayList<>(Arrays.asList(moduleNameSplit));
        for (Field field : module.fieldsMap.values()) {
            if (field.type.toLowerCase().equals("string") || field.type.toLowerCase().equals("varchar") || field.type.toLowerCase().equals("uuid")) {
                exampleRecord.add("''");
            } else {
                exampleRecord.add("");
            }
        }

        return exampleRecord;
    }

    private String[] getModuleNameSplit(SpleModule module) {
        String[] moduleNameSplit = {"", ""};
        // Only an exact CoreModule counts as core; every other module class is cast to
        // DeltaModule.
        if (module.getClass().equals(CoreModule.class)) {
            moduleNameSplit[0] = module.name;
            moduleNameSplit[1] = "Comp";
        } else {
            moduleNameSplit[0] = ((DeltaModule) module).coreModule;
            moduleNameSplit[1] = module.name;
        }
        return moduleNameSplit;
    }

    /**
     * Writes each core module's file before the files of its deltas.
     */
    public void writeCsvMigrationFileForAllModule(String seedingPath, DatabaseState_2 currentDatabaseState) throws IOException {
        for (CoreModule coreModule : currentDatabaseState.coreModulesMap.values()) {
            writeCsvMigrationFileForSingleModule(seedingPath, coreModule);

            for (DeltaModule deltaModule : coreModule.deltaModulesMap.values()) {
                writeCsvMigrationFileForSingleModule(seedingPath, deltaModule);
            }
        }
    }
}
