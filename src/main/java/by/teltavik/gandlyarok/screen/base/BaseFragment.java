package by.teltavik.gandlyarok.screen.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import by.teltavik.gandlyarok.R;

import javax.inject.Inject;

/**
 * Base of the MVP (Moxy) fragments: members injected and presenters created through the generated
 * $$PresentersBinder in onCreate, views bound with ButterKnife, the fragment the presenters' view
 * from onStart until onStop. Presenters are destroyed when the fragment is removed for good.
 */
public abstract class BaseFragment extends Fragment implements BaseFragmentView {

    @Inject
    protected Context context;

    private final PresentersDelegate presenters = new PresentersDelegate(this);

    private Unbinder unbinder;

    private boolean isStateSaved;

    /**
     * Injects the fragment's members (context, presenter providers). Runs before the presenters are
     * created.
     */
    protected abstract void injectComponent();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        injectComponent();
        super.onCreate(savedInstanceState);
        presenters.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStateSaved = false;
        presenters.onAttach();
    }

    @Override
    public void onResume() {
        super.onResume();
        isStateSaved = false;
        presenters.onAttach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        isStateSaved = true;
        presenters.onSaveInstanceState(outState);
        presenters.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenters.onDetach();
    }

    @Override
    public void onDestroyView() {
        presenters.onDetach();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenters end with the activity's finish, or with the removal of this fragment or
        // of a parent; not when only the state was saved for a recreation.
        if (getActivity() != null && getActivity().isFinishing()) {
            presenters.onDestroy();
            return;
        }
        if (isStateSaved) {
            isStateSaved = false;
            return;
        }
        boolean anyParentIsRemoving = false;
        for (Fragment parent = getParentFragment(); !anyParentIsRemoving && parent != null; parent = parent.getParentFragment()) {
            anyParentIsRemoving = parent.isRemoving();
        }
        if (isRemoving() || anyParentIsRemoving) {
            presenters.onDestroy();
        }
    }

    //ui actions
    @Override
    public void showToast(String message) {
        Toast.makeText(requireContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int msgId) {
        Toast.makeText(requireContext().getApplicationContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showActivityForResult(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    /**
     * Replaces whatever sits in the host's container.
     */
    @Override
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
}
