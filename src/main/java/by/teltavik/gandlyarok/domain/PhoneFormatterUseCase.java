/*
 * Builds a display phone by inserting two slices of the input into the all_phone_format string
 * resource.
 */
package by.teltavik.gandlyarok.domain;

import android.content.Context;

import by.teltavik.gandlyarok.R;

import javax.inject.Inject;

public class PhoneFormatterUseCase {

    private Context context;

    @Inject
    public PhoneFormatterUseCase(Context context) {
        this.context = context;
    }

    public String formatPhone(String originalPhone) {
        // Keeps characters 0–4 and from index 10 to the end, dropping 5–9; input shorter than 10
        // characters throws StringIndexOutOfBoundsException.
        return context.getString(R.string.all_phone_format, originalPhone.substring(0, 5),
                originalPhone.substring(10, originalPhone.length()));
    }
}
