/*
 * Console entry point that produces the next migration file. It asks for a base directory, project
 * and product name, then loads the existing migrations into a graph. From there it builds one
 * database state from those migration files and one from the project's models. It compares the two
 * into an OperationCollection and passes that, with the latest migration's name, to
 * MigrationWriter.
 */
package PridaVex;

import DatabaseState.DatabaseStateBuilder;
import DatabaseState.DatabaseStateComparer;
import DatabaseState.DatabaseState_2;
import DatabaseState.OperationCollection;

import Graph.MigrationGraph;

import Loader.MigrationLoader;

import java.util.Scanner;

//Builder/builder用于创建（write or save）一个新的migr.xml文件
//builder只需要处理(新)operation的生成，即协调自动生成xml的整个流程
//! builder的功能包括：读取项目的最新dbState，比较代码，生成op collection，最后生成xml

public class PridaVex_2 {
    /**
     * Reads three whole lines from standard input, so entered paths may contain spaces.
     */
    public static void main(String[] args) {
        Scanner scanner = new Scanner(System.in);

        System.out.print("Enter base directory (e.g., D:\\rse\\p-ide242\\): ");
        String baseDirectory = scanner.nextLine();

        System.out.print("Enter the project name: ");
        String projectName = scanner.nextLine();

        System.out.print("Enter the product name (case sensitive): ");
        String productName = scanner.nextLine();

        // The Scanner stays open: closing it would close System.in, which the comparer's
        // questions still read.
        new PridaVex_2().buildMigration(baseDirectory, projectName, productName);
    }

    /**
     * Operations are computed before the latest name is checked, so the comparison runs and prints
     * even when the method then returns early without writing.
     */
    public void buildMigration(String baseDirectory, String  projectName, String productName) {
        //自动build new migr.xml
        //先获取构建好的metadata
        MigrationLoader loader = new MigrationLoader();
        MigrationGraph graph = getGraph(loader);
        //根据graph获取正确的op collection
        OperationCollection operations = getOperations(graph, baseDirectory, projectName,productName);
        //利用op collection生成新的migration.xml
        MigrationWriter writer = new MigrationWriter();

        //写xml需要写出最新一版migration的名称，方便next版本记录其depends on哪些version

        String migrationDependency = graph.getLatestMigrationName();
        System.out.println("Latest migration name: " + migrationDependency);
        // Ensure the migrationDependency string is valid
        if (migrationDependency == null || migrationDependency.length() < 14) {
            // Reached for a null name or one shorter than 14 characters, which writeMigration
            // could not slice; it does not check that the characters are digits.
            System.err.println("Error: Invalid migration name: '" + migrationDependency + "'");
            return;
        }
        writer.writeMigration(operations, migrationDependency);

    }

    /**
     * A single DatabaseStateBuilder is configured once and used twice, first for the state
     * recorded in the migration files and then for the state read from the models.
     */
    public OperationCollection getOperations(MigrationGraph graph, String baseDirectory, String projectName, String productName) {
        //初始化 stateBuilder
        DatabaseStateBuilder stateBuilder = new DatabaseStateBuilder();
        stateBuilder.setprojectName(projectName);
        stateBuilder.setproductName(productName);
        stateBuilder.setbaseDirectory(baseDirectory);
        //获取/更新DBstate，把最新migrationFile的信息更新到DBstate中，之后再直接用同一个stateBuilder根据代码更新state
        DatabaseState_2 migrationState = stateBuilder.buildDatabaseStateFromMigrationFiles(graph.nodes);//直接使用graph中的nodes

        //然后直接用同一个stateBuilder根据代码更新state

        DatabaseState_2 modelState = stateBuilder.buildDatabaseStateFromModels();

        //由于有可能code project跟最新migrationFile不同，先对比两者的state

        System.out.println("===============Migration===============");
        // Both states are printed before comparison so differences can be inspected on the
        // console.
        System.out.println(migrationState);
        System.out.println("=================Model=================");
        System.out.println(modelState);

        //获得比较之后的operations
        DatabaseStateComparer stateComparer = new DatabaseStateComparer();
        // The migration state is passed first and the model state second.
        return stateComparer.compareDatabaseState(migrationState,modelState);
    }

    /**
     * Static helper that returns whatever graph the given loader builds from the stored
     * migrations.
     */
    public static MigrationGraph getGraph(MigrationLoader loader) {
        return loader.loadMigrationsIntoGraph();
    }
}
