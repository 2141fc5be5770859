/*
 * What a track action records: an event or a user attribute.
 */
package widgets

enum class TrackType {
    EVENT,
    USER_ATTRIBUTE,
}
