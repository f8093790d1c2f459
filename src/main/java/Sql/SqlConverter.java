/*
 * Turns one migration graph node into SQL text held in a CommandList: table statements in
 * primaryCommand, foreign-key statements in relationCommand, and seeding scripts in the pre- and
 * post-migration parts. convertGraphNodeOperationToSQL is the entry point; it writes the search
 * path and the applied_migrations record, then the module operations, then the special operations,
 * and finally the seeding files. Core modules map to an uppercased NAME_COMP table plus a
 * NAME_IMPL table, and deltas map to CORE_DELTA tables. A field change that carries a foreign key
 * gets its ALTER TABLE for the key in relationCommand, apart from the table statement. The seeding
 * folder set through setSeedingPath is shared by the SQL file reads and the XML seeding manager.
 */
package Sql;

import DatabaseConnection.DatabaseConnection_2;

import DatabaseState.DatabaseState_2;
import DatabaseState.StateObjects.Module.CoreModule;
import DatabaseState.StateObjects.Module.DeltaModule;

import Exceptions.VmjMigrationException;

import Graph.GraphNode;
import Graph.SeedingCommands;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.ConstraintOperations.ConstraintOperation;
import MileRen.ConstraintOperations.DeleteForeignKey;
import MileRen.FieldOperations.AddField;
import MileRen.FieldOperations.DeleteField;
import MileRen.FieldOperations.FieldOperation;
import MileRen.FieldOperations.ModifyField;
import MileRen.ModuleOperations.AddCore;
import MileRen.ModuleOperations.AddDelta;
import MileRen.ModuleOperations.CoreOperation;
import MileRen.ModuleOperations.DeleteCore;
import MileRen.ModuleOperations.DeleteDelta;
import MileRen.ModuleOperations.DeltaOperation;
import MileRen.ModuleOperations.ModifyCoreField;
import MileRen.ModuleOperations.ModifyDeltaField;
import MileRen.ModuleOperations.ModuleOperation;
import MileRen.SpecialOperations.AlterFieldToModule;
import MileRen.SpecialOperations.SpecialOperation;

import Seeding.SeedingManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class SqlConverter {

    //Default value, can be overridden with setSeedingPath
    private String SEEDING_PATH = "src/main/resources/Seeding/";

    /**
     * The folder name and a trailing separator are added because file names are later joined to
     * this path by plain concatenation; for example "/data" becomes "/data/Seeding/".
     */
    public void setSeedingPath(String path){
        this.SEEDING_PATH = path + File.separator + "Seeding" + File.separator;
    }


    /**
     * The match ignores case, and any unlisted type falls back to VARCHAR(255); for example
     * "Integer" gives INT and "date" gives VARCHAR(255). A null type throws NullPointerException
     * at toLowerCase.
     */
    public String mapOperationTypeToSqlType(String operationType){

        switch (operationType.toLowerCase()){
            case "string" -> {
                return "VARCHAR(255)";
            }
            case "boolean" -> {
                return "BOOL";
            }
            case "integer" -> {
                return "INT";
            }
            case "uuid" -> {
                return "UUID";
            }
            case "text" -> {
                return "TEXT";
            }
            case "varchar" -> {
                return "VARCHAR(255)";
            }
        }

        return "VARCHAR(255)";
    }


    /**
     * The parts are built in a fixed order: module operations, then special operations, then
     * seeding. The special operations may read live column values through conn.
     */
    public CommandList convertGraphNodeOperationToSQL(DatabaseState_2 currentDatabaseState, GraphNode node, DatabaseConnection_2 conn) {

        CommandList commandList = new CommandList();

        // Single quotes in the migration name are doubled so the literal stays closed; a name o'x
        // is written as 'o''x'.
        commandList.primaryCommand = commandList.primaryCommand
                .concat( "SET search_path TO public;\n\n")
                .concat("INSERT INTO applied_migrations (name) values ('" + node.name.replace("'", "''") + "');\n\n" );

        handlePrimaryCommands(commandList,currentDatabaseState,node);
        handleSpecialCommands(commandList,node,conn);

        // A seeding failure stops the conversion, so no command of this migration is run.
        try{
            handleSeedingSql(commandList, node.seeding);
        }
        catch (VmjMigrationException e){
            // The checked exception is rethrown as an unchecked one with the same message and
            // cause, so callers need no throws clause.
            throw new IllegalStateException(e.getMessage(), e);
        }

        return commandList;
    }

    /**
     * Operations are handled in the order of node.operations, each chosen by its runtime type. An
     * operation that matches no branch still adds the blank line.
     */
    private void handlePrimaryCommands(CommandList commandList, DatabaseState_2 currentDatabaseState, GraphNode node){
        for ( ModuleOperation moduleOperation : node.operations){
            if ( moduleOperation instanceof AddCore ){
                // For a core "order", this opens ORDER_COMP; the field list is closed with the two
                // extra columns, and then ORDER_IMPL is created with an orderid column that is
                // both its key and a reference to ORDER_COMP(orderId).
                commandList.primaryCommand = commandList.primaryCommand.concat("CREATE TABLE " + moduleOperation.getModuleName().toUpperCase() + "_COMP (" );
                getFieldSqlForAddModule(moduleOperation, commandList);
                // The leading comma here relies on getFieldSqlForAddModule having cut its own
                // trailing comma.
                commandList.primaryCommand = commandList.primaryCommand.concat(", modulesequence TEXT, objectname VARCHAR(255));\n");
                commandList.primaryCommand = commandList.primaryCommand.concat("CREATE TABLE " + moduleOperation.getModuleName().toUpperCase() + "_IMPL ( "+moduleOperation.getModuleName()+"id UUID PRIMARY KEY REFERENCES " + moduleOperation.getModuleName().toUpperCase() + "_COMP ( " + moduleOperation.getModuleName() + "Id ) );\n");
            }
            else if ( moduleOperation instanceof DeleteCore ){
                // The COMP table goes first; the IMPL table and every delta table known in the
                // current state are dropped next.
                commandList.primaryCommand = commandList.primaryCommand.concat("DROP TABLE IF EXISTS " + moduleOperation.getModuleName().toUpperCase() +"_COMP CASCADE;\n");
                getDeltaDeleteCommandSql( currentDatabaseState, ((DeleteCore) moduleOperation), commandList );
            }
            else if ( moduleOperation instanceof AddDelta ) {
                commandList.primaryCommand = commandList.primaryCommand.concat("CREATE TABLE " + ((AddDelta) moduleOperation).getCoreName().toUpperCase() + "_" + moduleOperation.getModuleName().toUpperCase() + " (" );
                getFieldSqlForAddModule(moduleOperation, commandList );
                commandList.primaryCommand = commandList.primaryCommand.concat(");\n");
            }
            else if ( moduleOperation instanceof DeleteDelta ) {
                commandList.primaryCommand = commandList.primaryCommand.concat("DROP TABLE IF EXISTS " + ((DeleteDelta) moduleOperation).getCoreName().toUpperCase() + "_" + moduleOperation.getModuleName().toUpperCase() + " CASCADE;\n");
            }
            else if ( moduleOperation instanceof ModifyCoreField ) {
                getFieldSqlForModifyModule(moduleOperation.getModuleName().toUpperCase() + "_COMP", moduleOperation, commandList);
            }
            else if ( moduleOperation instanceof ModifyDeltaField ) {
                // A delta that the current state does not know is skipped without any SQL; only
                // the blank line below is added.
                if( checkIfDeltaTableExists( currentDatabaseState, ((ModifyDeltaField) moduleOperation).coreName, moduleOperation.getModuleName()) ){
                    getFieldSqlForModifyModule(((ModifyDeltaField) moduleOperation).getCoreName().toUpperCase() + "_" + moduleOperation.getModuleName().toUpperCase(), moduleOperation, commandList);
                }
            }
            commandList.primaryCommand = commandList.primaryCommand.concat("\n");
        }
    }

    private void handleSpecialCommands(CommandList commandList, GraphNode node, DatabaseConnection_2 conn){
        for ( SpecialOperation operation : node.specialOperations ){
            if ( operation instanceof AlterFieldToModule ){
                handleAlterFieldToModuleSql(commandList,((AlterFieldToModule) operation),conn);
            }
        }
    }

    /**
     * The IMPL and delta table names are written as stored, not uppercased as in the COMP drop. If
     * the core lookup throws, the trace is printed and only the IMPL drop is emitted. The delta
     * list comes from the state before this migration.
     */
    private void getDeltaDeleteCommandSql(DatabaseState_2 currentState, DeleteCore coreOperation, CommandList commandList ){
        commandList.primaryCommand = commandList.primaryCommand.concat("DROP TABLE IF EXISTS " + coreOperation.moduleName + "_IMPL CASCADE;\n");
        try {
            CoreModule module = currentState.getCoreModule(coreOperation.moduleName);
            for (DeltaModule delta : module.deltaModulesMap.values()) {
                commandList.primaryCommand = commandList.primaryCommand.concat("DROP TABLE IF EXISTS " + module.name + "_" + delta.name + " CASCADE;\n");
            }
        }
        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Existence means the lookup chain finishes without a VmjMigrationException; any other
     * exception propagates to the caller.
     */
    private Boolean checkIfDeltaTableExists(DatabaseState_2 currentDatabaseState, String coreName, String deltaName ){
        try {
            CoreModule coreModule = currentDatabaseState.getCoreModule(coreName);
            coreModule.getDeltaModule( deltaName );
            return true;
        } catch (VmjMigrationException e) { return false; }
    }

    /**
     * Each added field is written as " name TYPE[ extras]," and the last comma is then cut. For
     * core "order" with orderId uuid and total integer, the result is " orderId UUID PRIMARY KEY,
     * total INT ".
     */
    private void getFieldSqlForAddModule(ModuleOperation operation,CommandList commandList){
        for (FieldOperation fieldOperation : operation.addFieldOperations.values()){
            commandList.primaryCommand = commandList.primaryCommand.concat(" " + fieldOperation.name + " " );
            String type = fieldOperation.type.toLowerCase();
            commandList.primaryCommand = commandList.primaryCommand.concat(mapOperationTypeToSqlType(type));

            //Handle Special Cases.
            if( type.equals("uuid") ){
                // Only a UUID field named after the module plus "id", compared without case,
                // becomes the primary key.
                if( operation instanceof AddCore){
                    if( fieldOperation.name.toLowerCase().equals(operation.getModuleName().toLowerCase() + "id" )){
                        commandList.primaryCommand = commandList.primaryCommand.concat(" PRIMARY KEY");
                    }
                }
                else if ( operation instanceof AddDelta ){
                    // In a delta table, the core's id column is both the key and a reference to
                    // the core's COMP table; for core "order" this gives "orderId UUID PRIMARY KEY
                    // REFERENCES ORDER_COMP (orderId)".
                    if( fieldOperation.name.toLowerCase().equals( ((DeltaOperation) operation).getCoreName().toLowerCase() + "id" )){
                        commandList.primaryCommand = commandList.primaryCommand.concat(" PRIMARY KEY REFERENCES " + ((AddDelta) operation).getCoreName().toUpperCase() + "_COMP (" + fieldOperation.name +")" );
                    }
                }
            }

            // Foreign keys are not written inline; they go to relationCommand as separate ALTER
            // TABLE statements.
            getFieldConstraintSql(operation, fieldOperation, commandList);

            commandList.primaryCommand = commandList.primaryCommand.concat(",");
        }
        commandList.primaryCommand = commandList.primaryCommand.substring(0,commandList.primaryCommand.length()-1 );
        commandList.primaryCommand = commandList.primaryCommand.concat(" ");
    }

    /**
     * Writes one ALTER TABLE statement, with ADD clauses first and DROP clauses after. Adding note
     * as text and deleting old on ORDER_COMP gives "ALTER TABLE ORDER_COMP\nADD COLUMN note
     * TEXT,\nDROP COLUMN old;". The constraint changes of every field go to relationCommand either
     * way.
     */
    private void getFieldSqlForModifyModule(String tableName, ModuleOperation operation,CommandList commandList){
        String clauses = "";

        for (AddField addOperation : operation.addFieldOperations.values() ){
            clauses = clauses.concat("ADD COLUMN ");
            clauses = clauses.concat(addOperation.name + " ");
            // Unlike the add-module path, no PRIMARY KEY is added here, whatever the column name.
            clauses = clauses.concat(mapOperationTypeToSqlType(addOperation.type));

            getFieldConstraintSql(operation, addOperation, commandList);

            clauses = clauses.concat(",\n");
        }

        for (DeleteField deleteOperation : operation.deleteFieldOperations.values() ){
            clauses = clauses.concat("DROP COLUMN ");
            clauses = clauses.concat(deleteOperation.name);

            getFieldConstraintSql(operation, deleteOperation, commandList);

            clauses = clauses.concat(",\n");
        }

        for (ModifyField modifyOperation: operation.modifyFieldOperations.values()){
            // A modified field contributes only its foreign-key changes, to the relation part.
            getFieldConstraintSql(operation, modifyOperation, commandList);
        }

        // The ALTER TABLE is written only when it has clauses. The two-character ",\n" left by
        // the last ADD or DROP clause is cut, so the clause list ends in a semicolon.
        if (!clauses.isEmpty()) {
            commandList.primaryCommand = commandList.primaryCommand.concat("ALTER TABLE " + tableName + "\n" + clauses.substring(0, clauses.length() - 2) + ";\n");
        }
    }


    /**
     * Only foreign-key additions and removals produce SQL; any other constraint type is ignored.
     */
    private void getFieldConstraintSql(ModuleOperation moduleOperation, FieldOperation fieldOperation, CommandList commandList){
        for ( ConstraintOperation constraintOperation : fieldOperation.constraintsMap.values()){
            if( constraintOperation instanceof AddForeignKey ){
                handleAddForeignKeySql(moduleOperation, fieldOperation, constraintOperation, commandList);
            }
            else if ( constraintOperation instanceof DeleteForeignKey ){
                handleDeleteForeignKeySql(moduleOperation, fieldOperation, constraintOperation, commandList);
            }
        }

    }


    /**
     * The origin table is COMP for a core operation and CORE_DELTA otherwise, because any
     * operation that is not a CoreOperation is cast to DeltaOperation.
     */
    private void handleAddForeignKeySql(ModuleOperation moduleOperation, FieldOperation fieldOperation, ConstraintOperation constraintOperation, CommandList commandList){
        String originName = "";
        if ( moduleOperation instanceof CoreOperation ){
            originName = moduleOperation.getModuleName().toUpperCase() + "_COMP";
        }
        else {
            originName = ((DeltaOperation) moduleOperation).getCoreName().toUpperCase() + "_" + moduleOperation.getModuleName().toUpperCase();
        }
        AddForeignKey operation = (AddForeignKey) constraintOperation;
        // The name is built only from the origin and the uppercased target, so the delete handler
        // can rebuild it to drop the key. A delta "discount" of "order" pointing at "product"
        // gives fk__ORDER_DISCOUNT__PRODUCT_COMP.
        String constraintName = "fk__" + originName + "__" + operation.target.toUpperCase() + "_COMP";
        // The reference gives no column list, so PostgreSQL uses the target table's primary key.
        // Rows that point at a deleted target row are removed with it.
        commandList.relationCommand = commandList.relationCommand.concat("ALTER TABLE " + originName + " ADD CONSTRAINT " + constraintName + " FOREIGN KEY (" + fieldOperation.name + ") REFERENCES "+ operation.target + "_COMP ON DELETE CASCADE;\n\n");
    }

    private void handleDeleteForeignKeySql(ModuleOperation moduleOperation, FieldOperation fieldOperation, ConstraintOperation constraintOperation, CommandList commandList){

        String originName = "";
        if ( moduleOperation instanceof CoreOperation ){
            originName = moduleOperation.getModuleName().toUpperCase() + "_COMP";
        }
        else {
            originName = ((DeltaOperation) moduleOperation).getCoreName().toUpperCase() + "_" + moduleOperation.getModuleName().toUpperCase();
        }
        DeleteForeignKey operation = (DeleteForeignKey) constraintOperation;
        String constraintName = "fk__" + originName + "__" + operation.target.toUpperCase() + "_COMP";

        // No IF EXISTS is written, so the drop needs the constraint built by the add handler under
        // the same name.
        commandList.relationCommand = commandList.relationCommand.concat("ALTER TABLE " + originName + " DROP CONSTRAINT " + constraintName + ";\n\n" );
    }

    /**
     * Pre- and post-operation files are read in list order. A name ending in .sql is read as raw
     * SQL from the seeding folder, and a name ending in .xml is turned into SQL by SeedingManager.
     * Any other extension adds only the blank-line separator. A failed SQL read is reported as a
     * VmjMigrationException naming the file and the phase.
     */
    private void handleSeedingSql(CommandList commandList, SeedingCommands seedingCommands ) throws VmjMigrationException {

        SeedingManager seedingManager = new SeedingManager();
        seedingManager.setSeedingPath(SEEDING_PATH);


        for ( String fileName : seedingCommands.preOperation ){
            String fileExtension = getFileExtension(fileName);

            if ( fileExtension.equals("sql") ) {
                try {
                    commandList.preMigrationSeeding = commandList.preMigrationSeeding.concat(readSQLFile(SEEDING_PATH + fileName));
                } catch (IOException e) {
                    throw new VmjMigrationException("File " + fileName + " not found for pre-migration seeding");
                }
            } else if (fileExtension.equals("xml")) {
                commandList.preMigrationSeeding = commandList.preMigrationSeeding.concat(seedingManager.loadXmlSeeding(fileName));
            }
            commandList.preMigrationSeeding = commandList.preMigrationSeeding.concat( "\n\n");
        }

        for ( String fileName : seedingCommands.postOperation ){
            String fileExtension = getFileExtension(fileName);

            if (fileExtension.equals("sql")) {
                try {
                    commandList.postMigrationSeeding = commandList.postMigrationSeeding.concat(readSQLFile(SEEDING_PATH + fileName));
                } catch (IOException e) {
                    throw new VmjMigrationException("File " + fileName + " not found for post-migration seeding");
                }
            } else if (fileExtension.equals("xml")) {
                commandList.postMigrationSeeding = commandList.postMigrationSeeding.concat(seedingManager.loadXmlSeeding(fileName));
            }
            commandList.postMigrationSeeding = commandList.postMigrationSeeding.concat("\n\n");
        }
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the dot is
     * last. "a.b.sql" gives "sql" and "seed." gives "". The result keeps its case, so "X.SQL"
     * matches neither seeding branch.
     */
    private String getFileExtension(String filename) {
        int lastDotIndex = filename.lastIndexOf('.');
        if (lastDotIndex != -1 && lastDotIndex != filename.length() - 1) {
            return filename.substring(lastDotIndex + 1);
        }
        return "";
    }

    /**
     * The path is printed to standard output, and then the whole file is read as UTF-8.
     */
    private String readSQLFile(String filePath) throws IOException {
        System.out.println(filePath);
        return Files.readString(Paths.get(filePath), StandardCharsets.UTF_8);
    }


    /**
     * Moves one column into a new module. The column's current values are read, the target table
     * and its IMPL table are created, the values are inserted with fresh ids, and the origin
     * column is dropped and then added again as a UUID with a foreign key. operation.originModule
     * and targetModule are used as table names, while moduleOf gives the plain module names.
     */
    private void handleAlterFieldToModuleSql( CommandList commandList, AlterFieldToModule operation, DatabaseConnection_2 conn) {

        // The modules are named as in the state: "order", "product".
        String originName = AlterFieldToModule.moduleOf(operation.originModule);
        String targetName = AlterFieldToModule.moduleOf(operation.targetModule);

        // The values come from the live database at conversion time, so the generated SQL carries
        // them as a fixed snapshot.
        ArrayList<String> migrationData = conn.getColumnValues( operation.originField, operation.originModule );

        //Build Add Data Command From the Data. Each new row gets a new id.
        String insertSql="";
        // With no values, insertSql stays empty and no INSERT is written.
        if (migrationData.size() > 0) {
            String insertSqlValues = "";
            for (String data : migrationData) {
                insertSqlValues = insertSqlValues.concat("\n( gen_random_uuid(), " + toSqlLiteral(data) + " ),");
            }
            // Drops the trailing comma. Values ["a", null] give "\n( gen_random_uuid(), 'a' ),\n( gen_random_uuid(), NULL )".
            insertSqlValues = insertSqlValues.substring(0, insertSqlValues.length() - 1);
            // The id column is the target name plus "Id"; for target "product" the columns are
            // productId and the target field.
            insertSql = "INSERT INTO " + operation.targetModule + "( " + targetName + "Id, " + operation.targetField + " ) VALUES" + insertSqlValues + ";\n";
        }

        //Build AddCoreCommand
        commandList.primaryCommand = commandList.primaryCommand.concat("CREATE TABLE " + operation.targetModule + " (" );
        handleAlterFieldToModuleAddFieldSql(targetName, operation, commandList );
        commandList.primaryCommand = commandList.primaryCommand.concat(");\n");
        commandList.primaryCommand = commandList.primaryCommand.concat("CREATE TABLE " + targetName.toUpperCase() + "_IMPL ( "+targetName+"id UUID PRIMARY KEY REFERENCES " + operation.targetModule + " ( " + targetName + "Id ) );\n");

        //Add Migration Data to the command list before any delete commands
        commandList.primaryCommand = commandList.primaryCommand.concat("\n" + insertSql);

        //Build Delete Field Command, then add the field again as a UUID referencing the new module
        ModifyCoreField dummyModifyCore = new ModifyCoreField(originName);
        // DROP COLUMN writes only the field name, so the type given here has no effect on the
        // output.
        dummyModifyCore.addFieldOperation(new DeleteField(operation.originField,"Dummy") );
        // The drop and the re-add become two separate ALTER TABLE statements, with the drop
        // emitted first.
        getFieldSqlForModifyModule(operation.originModule, dummyModifyCore, commandList);

        ModifyCoreField replacementModifyCore = new ModifyCoreField(originName);
        AddField replacementField = new AddField(operation.originField, "UUID");
        // Only the target name is used when the foreign key is written; the map key and the
        // constraint's own name play no part in the generated SQL. The key statement lands in
        // relationCommand.
        replacementField.constraintsMap.put("fk - " + targetName, new AddForeignKey("fk - " + targetName, targetName));
        replacementModifyCore.addFieldOperation(replacementField);
        getFieldSqlForModifyModule(operation.originModule, replacementModifyCore, commandList);
    }

    /**
     * A null value becomes an unquoted NULL, and embedded quotes are doubled; for example it's
     * becomes 'it''s'.
     */
    private String toSqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Same comma handling as getFieldSqlForAddModule, and it needs at least one field. Only a
     * field named the target module's name plus "id" gets PRIMARY KEY. No modulesequence or objectname
     * columns are added.
     */
    private void handleAlterFieldToModuleAddFieldSql(String targetName, AlterFieldToModule operation,CommandList commandList){
        for (FieldOperation fieldOperation : operation.addFieldOperations.values()){
            commandList.primaryCommand = commandList.primaryCommand.concat(" " + fieldOperation.name + " " );
            String type = fieldOperation.type.toLowerCase();
            commandList.primaryCommand = commandList.primaryCommand.concat(mapOperationTypeToSqlType(type));

            //Handle Special Cases.
            if( fieldOperation.name.toLowerCase().equals( targetName + "id" )){
                commandList.primaryCommand = commandList.primaryCommand.concat(" PRIMARY KEY");
            }
            commandList.primaryCommand = commandList.primaryCommand.concat(",");
        }
        // Cuts the trailing comma left by the last field.
        commandList.primaryCommand = commandList.primaryCommand.substring(0,commandList.primaryCommand.length()-1 );
        commandList.primaryCommand = commandList.primaryCommand.concat(" ");
    }


}
