/*
 * Kinds of image; IMAGE is the only value declared.
 */
package types

enum class ImageType {
    IMAGE
}
