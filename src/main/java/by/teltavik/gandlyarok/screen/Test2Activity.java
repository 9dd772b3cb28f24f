/*
 * Test screen that seeds UserManager with a Cancel-type TransactionInfo built from the TestData
 * authorization request and response, saves it, and shows PayCheckFragment. next replaces a
 * PaySignFragment with a new PaySignFragment and sends any other fragment to back(null). Nothing
 * happens in next while isProgress() is true.
 */
package by.teltavik.gandlyarok.screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.fragments.PayCheckFragment;
import by.teltavik.gandlyarok.fragments.PaySignFragment;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.TestData;
import by.teltavik.gandlyarok.screen.base.BaseActivity;

@Deprecated
public class Test2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, R.layout.a_mpos);

        // Seeding and fragment setup run only on first creation. After recreation the fragment
        // manager restores the existing fragment, and the stored transaction is left as it is.
        if(null == savedInstanceState) { // первый запуск

            PayCheckFragment fragment = PayCheckFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if(fragment instanceof PayCheckFragment) {
                UserManager um = UserManager.load(this);
                TransactionInfo info = new TransactionInfo(TransactionInfo.Type.Cancel);
                info.setRq(TestData.getAuthRq());
                info.setRs(TestData.getAuthRs());

                // The seeded transaction is written to storage with um.save before the fragment
                // transaction is committed.
                um.setTransactionInfo(info);
                um.save(this);
            }

            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void next(Fragment fragment) {
        if (!isProgress()) {
            if(fragment instanceof PaySignFragment) {

                PaySignFragment fragment2 = PaySignFragment.newInstance(this, "dkfjgs", false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace drops the current fragment from the container, so the new signing
                // fragment takes its place.
                transaction.replace(R.id.container, fragment2);
                transaction.commit();


            } else {
                // Any other fragment, and null, leads to back(null).
                back(null);
            }
        }
    }
}
