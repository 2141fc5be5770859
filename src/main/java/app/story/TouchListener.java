/*
 * Turns touches on a slide page into story navigation through the fragment's controller. Taps on
 * the right half advance and taps on the left half go back. Horizontal flings change story, a
 * downward fling closes the dialog and an upward fling triggers the slide's action. A long press
 * pauses until the finger lifts or the gesture is cancelled.
 */
package app.story;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchListener implements View.OnTouchListener {

    public GestureDetector gestureDetector;
    private final StoryFragment fragment;
    private final String slideType;

    public TouchListener(StoryFragment fragment, String slideType) {
        this.fragment = fragment;
        this.slideType = slideType;
        gestureDetector = new GestureDetector(fragment.getContext(), new GestureListener());
    }

    private void handleTap(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {

            // The width stays 0 for other slide types, so any tap with x above 0 advances.
            float width = 0;

            if (slideType != null && slideType.equals("IMAGE")) {
                width = fragment.imageView.getWidth();
            } else if(slideType != null && slideType.equals("VIDEO")) {
                width = fragment.videoContainer.getWidth();
            }

            float x = e.getX();
            // Example: with width 1080, a tap at x 600 (above 540) advances, and one at x 300 goes
            // back.
            if (x > width / 2) {
                fragment.listener.advance();
            } else {
                fragment.listener.showPrevious();
            }
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture, so the detector keeps receiving its later events.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final int SWIPE_THRESHOLD = 100;
            final int SWIPE_VELOCITY_THRESHOLD = 100;

            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // The horizontal test runs first. Example: diffX -150, diffY 30 and velocityX -400 go
            // to the next story. Distances are in pixels and velocities in pixels per second.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    goPrevious();
                } else {
                    goNext();
                }
                return true;
            }

            // Reached only when the horizontal test fails. For example, diffX 120, diffY -200 and
            // velocityY -500 trigger the action.
            if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    dismissStory();
                } else {
                    triggerAction();
                }
                return true;
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // The flag tells onTouch to resume once the finger lifts.
            fragment.paused = true;
            if (slideType != null && slideType.equals("VIDEO")) {
                fragment.videoView.pause();
            }
            fragment.listener.pause();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTap(e);
            return super.onSingleTapUp(e);
        }

    }

    private void goNext() {
        fragment.listener.goNext();
    }

    private void goPrevious() {
        fragment.listener.goPrevious();
    }

    private void triggerAction() {
        fragment.listener.triggerAction();
    }

    private void dismissStory() {
        fragment.listener.close();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        // Runs after the detector has seen the event, and resumes only a pause started by a long
        // press.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (fragment.paused) {
                fragment.listener.resume();
                if (slideType != null && slideType.equals("VIDEO")) {
                    fragment.videoView.play();
                }
                fragment.paused = false;
            }
        }

        // Consumes every event so the page keeps getting the whole gesture.
        return true;
    }
}
