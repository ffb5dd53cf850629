/*
 * A load described only by an integer data type.
 */
package source

class LoadData(val dataType: Int)
