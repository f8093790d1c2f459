package DatabaseConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Holds one JDBC connection, opened on the named database after the constructor has made sure that
 * database exists.
 */
public class DatabaseConnection_2 {
    public Connection connection;

    /**
     * Connects to the server URL first, creates dbName if absent, then reconnects with dbName
     * added to the URL. An SQLException is thrown on as an IllegalStateException.
     */
    public DatabaseConnection_2(String url, String user, String password, String dbName) {
     try {
                // Connect to the PostgreSQL server
                connection = DriverManager.getConnection(url, user, password);

                // Check if the database exists; create it if it doesn't
                createDatabaseIfNotExists(dbName);

                // Reconnect to the specified database
                connection.close();
            System.out.println("TEST");
            if (url.endsWith("/")) {
                    // Add dbName to the URL
                    url = url + dbName;
                } else {
                    // Append dbName to the URL with a slash
                    url = url + "/" + dbName;
                }
                
                connection = DriverManager.getConnection(url, user, password);

            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
    }

    // Method to check if the database exists and create it if it doesn't
    public void createDatabaseIfNotExists(String dbName) throws SQLException {
        // pg_database has one row per database on the server, so any returned row means dbName
        // exists and no column is needed.
        String checkDbExists = "SELECT FROM pg_database WHERE datname = ?";
        try (PreparedStatement checkStmt = connection.prepareStatement(checkDbExists)) {
            checkStmt.setString(1, dbName);
            ResultSet rs = checkStmt.executeQuery();
            if (!rs.next()) {
                // Database does not exist, create it (quotes in the name are escaped)
                try (Statement createStmt = connection.createStatement()) {
                    // CREATE DATABASE takes no bind parameter, so the name goes in as a quoted
                    // identifier with each quote doubled: a"b becomes "a""b". Quoting also keeps
                    // the name's letter case.
                    createStmt.executeUpdate("CREATE DATABASE \"" + String.valueOf(dbName).replace("\"", "\"\"") + "\"");
                }
            }
        }
    }

    // Method to get the ResultSet from the database
    public ResultSet executeReadCommand(String command) throws SQLException{
        Statement statement = connection.createStatement();
        return statement.executeQuery(command);
    }

    public void executeCreateCommand(String command) {
        try (Statement statement = this.connection.createStatement()) {
            statement.execute(command);
        } catch (Exception e) {
            throw new IllegalStateException("Command failed: " + e.getMessage(), e);
        }
    }

    public ArrayList<String> getColumnValues(String column, String table) {
        String query = "SELECT " + column + " FROM " + table + ";";
        ResultSet queryResult = null;
        ArrayList<String> data = new ArrayList<String>();
        try {
            queryResult = executeReadCommand(query);
            while (queryResult.next()) {
                // Reads by column label, so column must be a plain name the result set exposes
                // under the same label.
                data.add(queryResult.getString(column));
            }
            // Closing the statement closes its result set too.
            queryResult.getStatement().close();
        } catch (SQLException e) {
            // The values are moved into another table, so a failed read must not pass as no rows.
            throw new IllegalStateException("Values of " + table + "." + column + " could not be read: " + e.getMessage(), e);
        }
        return data;
    }
    
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
