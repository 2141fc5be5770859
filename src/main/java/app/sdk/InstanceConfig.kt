/*
 * Plain holder of an instance id with enabled and active flags.
 */
package app.sdk

class InstanceConfig(
    val instanceId: String,
    val enabledFlag: Boolean,
    val activeFlag: Boolean
)
