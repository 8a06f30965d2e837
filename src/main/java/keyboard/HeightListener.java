package keyboard;

/**
 * Told by KeyboardWatcher when the soft keyboard's height changes.
 */
public interface HeightListener {
    /**
     * @param keyboardHeight the keyboard's height in pixels, 0 when it is hidden
     * @param offset the change from the height reported before
     */
    void onHeightChanged(int keyboardHeight, int offset);
}
