package ModelReader;

/**
 * Distinct from the MileRen package interface of the same name.
 */
public interface MigrationOperation {
    void migrate();
}
