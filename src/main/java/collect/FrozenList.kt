/*
 * A builder collects items, and build copies them into a read-only list, so later adds leave lists
 * already built unchanged.
 */
package collect

object FrozenList {
    fun builder() = FrozenListBuilder()
}

class FrozenListBuilder {
    private val items = ArrayList<Any?>()

    fun add(e: Any?) = apply { items.add(e) }

    fun build() = RegularFrozenList(items.toList())
}

class RegularFrozenList(private val items: List<Any?>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]
}
