/*
 * Holds the four SQL command strings of one migration and joins them in a fixed order:
 * pre-migration seeding, table schema, relationships, post-migration seeding. toString labels each
 * section and prints "-" for sections still at their default. getAllCommands concatenates the
 * remaining sections with no separator, so each string must already end with its own terminator
 * and line break.
 */
package Sql;

public class CommandList {
    public String primaryCommand = "";
    public String relationCommand = "";
    public String preMigrationSeeding = "";
    public String postMigrationSeeding = "";

    @Override
    public String toString(){
        String command = "";
        command = command.concat("Pre Migration Seeding:\n" + (preMigrationSeeding != "" ? preMigrationSeeding : "-\n\n"));
        command = command.concat("Table schema:\n" + (primaryCommand != "" ? primaryCommand : "-\n\n"));
        command = command.concat("Table relationship:\n" + (relationCommand != "" ? relationCommand : "-\n\n"));
        command = command.concat("Post Migration Seeding:\n" + (postMigrationSeeding != "" ? postMigrationSeeding : "-\n"));
        return command;
    }

    public String getAllCommands() {
        String command = "";
        command = preMigrationSeeding != "" ? command.concat(preMigrationSeeding) : command;
        command = primaryCommand != "" ? command.concat(primaryCommand) : command;
        command = relationCommand != "" ? command.concat(relationCommand) : command;
        command = postMigrationSeeding != "" ? command.concat(postMigrationSeeding) : command;
        return command;
    }
}
