/*
 * Lets callers ask an implementer to hide or show the on-screen keyboard.
 */
package by.teltavik.gandlyarok;

public interface ISoftKeyboard {
    void hideKeyboard();

    void showKeyboard();
}
