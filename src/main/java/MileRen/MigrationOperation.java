/*
 * Marker interface that groups migration operation types and declares no methods.
 */
package MileRen;

public interface MigrationOperation {
    //interface只用于分类，无需方法

}
