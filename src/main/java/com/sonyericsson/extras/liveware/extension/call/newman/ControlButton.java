package com.sonyericsson.extras.liveware.extension.call.newman;

import android.graphics.Bitmap;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/**
 * A button drawn on the Newman screen. A press inside its rectangle presses it, a release inside
 * while pressed clicks it, and a release anywhere releases it.
 */
public abstract class ControlButton {

    private static final int TOUCH_PRESS = 0;

    private static final int TOUCH_RELEASE = 2;

    private final int mX;

    private final int mY;

    private final Bitmap mBitmap;

    private final Bitmap mPressedBitmap;

    private boolean mIsPressed = false;

    public ControlButton(int x, int y, Bitmap bitmap, Bitmap pressedBitmap) {
        mX = x;
        mY = y;
        mBitmap = bitmap;
        mPressedBitmap = pressedBitmap;
    }

    /**
     * Called when the button is released inside its rectangle after a press.
     */
    public abstract void onClick();

    public void checkTouchEvent(ControlTouchEvent event) {
        boolean inside = event.getX() >= mX && event.getX() < mX + getWidth()
                && event.getY() >= mY && event.getY() < mY + getHeight();
        if (event.getAction() == TOUCH_PRESS) {
            if (inside) {
                mIsPressed = true;
            }
        } else if (event.getAction() == TOUCH_RELEASE) {
            boolean wasPressed = mIsPressed;
            mIsPressed = false;
            if (inside && wasPressed) {
                onClick();
            }
        }
    }

    public boolean getVisible() {
        return true;
    }

    public boolean isPressed() {
        return mIsPressed;
    }

    /**
     * @return the pressed image while pressed, else the normal one
     */
    public Bitmap getBitmap() {
        return mIsPressed ? mPressedBitmap : mBitmap;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }
}
