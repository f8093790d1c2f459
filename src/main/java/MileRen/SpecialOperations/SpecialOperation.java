/*
 * Marker interface grouping special migration operations under MigrationOperation; it adds no
 * methods of its own.
 */
package MileRen.SpecialOperations;

import MileRen.MigrationOperation;

public interface SpecialOperation extends MigrationOperation {

}
