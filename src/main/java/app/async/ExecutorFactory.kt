/*
 * Builds executor services and named thread factories. createExecutorService picks a standard pool
 * by ExecutorType and casts it to the caller's reified type. The thread-factory helpers pass a
 * name and an optional sub-tag to ThreadNameBuilder, and the SDK variant uses the instance id as
 * that sub-tag.
 */
package app.async

import app.threading.ThreadFactoryProvider
import app.threading.ThreadNameBuilder
import app.sdk.SdkInstance
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

inline fun <reified T> createExecutorService(
    executorServiceType: ExecutorType,
    threadFactory: ThreadFactory,
    poolSize: Int = Int.MAX_VALUE
): T {
    // T is reified, so the cast is checked: asking for a ScheduledExecutorService with a
    // non-scheduled type throws ClassCastException.
    return when (executorServiceType) {
        // The cached pool ignores poolSize.
        ExecutorType.UNRESTRICTED_POOL_SIZE ->
            Executors.newCachedThreadPool(threadFactory)
        ExecutorType.RESTRICTED_POOL_SIZE ->
            Executors.newFixedThreadPool(poolSize, threadFactory)
        ExecutorType.SCHEDULED_POOL ->
            Executors.newScheduledThreadPool(poolSize, threadFactory)
    } as T
}

fun createThreadFactory(threadFactoryName: String?, subTag: String? = null): ThreadFactory {
    return ThreadFactoryProvider.create(
        threadNameBuilder = ThreadNameBuilder.build(
            threadName = threadFactoryName,
            subTag = subTag
        )
    )
}

fun createSdkThreadFactory(threadFactoryName: String?, sdkInstance: SdkInstance): ThreadFactory {
    return createThreadFactory(
        threadFactoryName = threadFactoryName,
        subTag = sdkInstance.instanceMeta.instanceId
    )
}
