/*
 * Test screen that loads an animated vector drawable into the test_iv image view and starts the
 * animation as soon as the screen is created.
 */
package by.teltavik.gandlyarok.screen;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import by.teltavik.gandlyarok.R;

@Deprecated
public class Test3Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_test_2);

        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_t_logo_progress_anim);

        ImageView v = (ImageView) findViewById(R.id.test_iv);
        // The drawable is attached to the view before start(), so the animation plays on the
        // visible image.
        v.setImageDrawable(avd);
        avd.start();
    }
}
