package app.device

import app.log.Logger

class ClassPathVerifier {
    private val tag: String = "Core_" + "CoreUtility"

    // Returns false and logs an error as soon as one of the classes cannot be loaded.
    internal fun verifyClassesOnPath(classPaths: Array<String>): Boolean {
        return try {
            classPaths.forEach {
                // Passing false loads each class without initializing it, so no static
                // initializers run during the check.
                Class.forName(it, false, ClassPathVerifier::class.java.classLoader)
            }
            // An empty array passes.
            true
        } catch (t: Throwable) {
            Logger.print(1) { errorMessage(classPaths) }
            false
        }
    }

    private fun errorMessage(path: Array<String>): String =
        "$tag verifyClassOnPath() : One of the ${path.contentToString()} not found."
}
