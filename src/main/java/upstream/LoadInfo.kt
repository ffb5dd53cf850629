/*
 * A marker type for a load; it holds no data.
 */
package upstream

class LoadInfo
