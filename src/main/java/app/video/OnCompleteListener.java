/*
 * Completion callback whose only hook has an empty default body, so implementers override it only
 * when needed.
 */
package app.video;

public interface OnCompleteListener {
    default void onComplete() {
    }
    
}
