/*
 * Holds a compile-time switch for which billing path the app uses.
 */
package config

object AppConfig {
    /**
     * False: the app runs its own billing rather than a cross-platform SDK's.
     */
    val crossplatformSdk: Boolean = false
}
