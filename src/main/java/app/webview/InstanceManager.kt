/*
 * Tracks Dart-created instances by identifier: each is held strongly and weakly, with its weak
 * reference registered on a queue, and checkCleanupState drops the weak entries of instances that
 * have been collected.
 */
package app.webview

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.WeakHashMap

// Keeps the instances that Dart knows by identifier.
class InstanceManager {
    private val queue = ReferenceQueue<Any>()
    val identifiers = WeakHashMap<Any, Long>()
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    val strongInstances = HashMap<Long, Any>()
    val references = HashMap<WeakReference<Any>, Long>()

    fun addDartCreatedInstance(identifier: Long, instance: Any) {
        val reference = WeakReference(instance, queue)
        identifiers[instance] = identifier
        weakInstances[identifier] = reference
        strongInstances[identifier] = instance
        references[reference] = identifier
    }

    fun getInstance(identifier: Long): Any? = weakInstances[identifier]?.get()

    fun checkCleanupState() {
        // Polls until the queue is empty; an instance can only be collected once its strong entry
        // is gone, so its weak entry stays until then.
        while (true) references.remove(queue.poll() ?: return)?.let { weakInstances.remove(it) }
    }
}

interface DisposableInstance {
    fun destroy()
}
