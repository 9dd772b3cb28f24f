/*
 * Shows, as one tab, when the history was last updated, reading the time from GOKApplication and
 * placing it into the dash_temp text. The title travels in the fragment arguments under the TITLE
 * key, so it is still there after recreation. updateView may be called from outside at any time
 * and does nothing until onCreateView has found the text view.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.ITabItem;
import by.teltavik.gandlyarok.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DashboardFragment extends Fragment implements ITabItem {

    /**
     * Shared by every instance; the placeholder in updateView copies this pattern's shape with
     * dashes.
     */
    public final static SimpleDateFormat DF = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    private INetAction netAction;
    private TextView infoView;

    public static DashboardFragment newInstance(String title) {
        DashboardFragment f = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_dashboard, container, false);

        infoView = rootView.findViewById(R.id.info);
        updateView();

        return rootView;
    }

    public void updateView() {
        if (infoView != null) {
            String tmp;
            long t = GOKApplication.getUpdateHistoryTime(getActivity());
            // A stored time of 0 or less means no update has been recorded, so the dash
            // placeholder is shown instead of a date.
            if (t > 0) {
                tmp = DF.format(new Date(t));
            } else {
                tmp = "----.--.-- --:--:--";
            }
            tmp = String.format(getString(R.string.dash_temp), tmp);
            infoView.setText(tmp);
        }
    }

    @Override
    public String getTitle() {
        // Reads the argument stored by newInstance.
        return getArguments().getString(TITLE);
    }

}
