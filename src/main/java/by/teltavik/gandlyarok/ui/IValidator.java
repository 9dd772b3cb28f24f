/*
 * Checks an EditorField value: an error message, or null if valid.
 */
package by.teltavik.gandlyarok.ui;

public interface IValidator {
    String validate(String value);
}
