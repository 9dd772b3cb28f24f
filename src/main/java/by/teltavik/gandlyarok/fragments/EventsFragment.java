/*
 * Lists the selected user's events in a RecyclerView with dividers and an empty view. The host
 * must implement IOkAction, which onAttach checks without keeping a reference. Tapping a row runs
 * that event's action with the host activity, redraws the list and saves the UserManager that
 * supplied the events; long taps are only logged.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.ui.DividerItem;
import by.teltavik.gandlyarok.ui.EmptyRecyclerView;
import by.teltavik.gandlyarok.ui.EventsAdapter;
import by.teltavik.utils.L;

public class EventsFragment extends Fragment {

    private EmptyRecyclerView recyclerView;
    private EventsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof IOkAction)) {
            throw new RuntimeException(context.toString()
                    + " must implement" + IOkAction.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_events, container, false);
        recyclerView = rootView.findViewById(R.id.events);
        // The RecyclerView's own size does not depend on its contents, so adapter changes skip a
        // full relayout of the parent.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);


        // Kept final because the click listener captures it and saves this same instance after
        // each action.
        final UserManager uManager = UserManager.load(getContext());
        adapter = new EventsAdapter(uManager.getSelectedUser().getEvents(), new EventsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                L.d("events, item click by pos = " + position);
                adapter.getItem(position).action(getActivity());
                // Every row is redrawn because the shown code cannot tell which items the action
                // changed.
                adapter.notifyDataSetChanged();
                uManager.save(getContext());
            }

            @Override
            public void onItemLongClick(View v, int position) {
                L.d("events, item long click by pos = " + position);
            }
        });
        recyclerView.setAdapter(adapter);
        // empty_view is handed to the list to show when it has no events.
        recyclerView.setEmpty(rootView.findViewById(R.id.empty_view));
        recyclerView.addItemDecoration(new DividerItem(getActivity()));
        return rootView;
    }

}
