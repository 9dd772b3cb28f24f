/*
 * Shows the stored users in a list and passes user actions to the hosting activity through
 * INetAction. onAttach binds the activity as INetAction, and onCreateView fills the list from
 * UserManager.load and wires the add button. A tap or long press first reloads UserManager, stores
 * the pressed position as the selected index and saves it. A tap then calls netAction.next, and a
 * long press opens a delete confirmation. refreshUsers and updateUsers redraw the list after the
 * stored users change.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.AskDialog;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.ui.DividerItem;
import by.teltavik.gandlyarok.ui.UsersAdapter;
import by.teltavik.utils.L;

public class UsersFragment extends Fragment {
	private RecyclerView recyclerView;
	private UsersAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;

	private INetAction netAction;

	public static UsersFragment newInstance() {
		UsersFragment fragment = new UsersFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Any context that does not implement INetAction fails here with a RuntimeException,
		// because every handler below calls netAction.
		if (context instanceof INetAction) {
			netAction = (INetAction) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement" + INetAction.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance survives configuration changes, so adapter and the other fields
		// persist, while onAttach still runs for each new activity and rebinds netAction.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
	                         Bundle savedInstanceState) {

		View view;
		view = inflater.inflate(R.layout.f_users, root, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.users);
		recyclerView.setHasFixedSize(false);

		layoutManager = new LinearLayoutManager(UsersFragment.this.getContext());
		layoutManager.setAutoMeasureEnabled(false);
		recyclerView.setLayoutManager(layoutManager);

		// Users are read only once here, so later changes reach the list only through updateUsers
		// or refreshUsers.
		UserManager userManager = UserManager.load(UsersFragment.this.getContext());

		adapter = new UsersAdapter(userManager.getUsers(), new UsersAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				L.d("users, item click by pos = " + position);

				// The manager is reloaded rather than reusing the outer one, so the save writes
				// over the latest stored state, and it is saved before netAction.next is called so
				// the selection is already stored.
				UserManager userManager = UserManager.load(UsersFragment.this.getContext());
				userManager.setSelectedIndex(position);
				userManager.save(UsersFragment.this.getContext());

				netAction.next(UsersFragment.this);
			}

			@Override
			public void onItemLongClick(View view, int position) {
				L.d("users, item long click by pos = " + position);

				// This is the same load, select and save sequence as a tap, so the stored index
				// matches the number shown in the dialog; a long press on row 2 stores index 2,
				// and the text is the delete_user string followed by 2.
				UserManager userManager = UserManager.load(UsersFragment.this.getContext());
				userManager.setSelectedIndex(position);
				userManager.save(UsersFragment.this.getContext());

				// ask whether the selected user should be deleted
				AskDialog.showNewInstance(UsersFragment.this.getActivity(), UsersFragment.this.getString(R.string.delete_user) + " " + position, IDialogAction.DELETE_USER);
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItem(getActivity()));

		Button add = (Button) view.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsersFragment.this.netAction.authentication();
			}
		});
		return view;
	}

	/**
	 * Redraws the current list without replacing it. adapter is assigned in onCreateView, so this
	 * method and updateUsers need the view to exist.
	 */
	public void refreshUsers() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the adapter's data with the users of the given manager.
	 */
	public void updateUsers(UserManager userManager) {
		adapter.updateData(userManager.getUsers());
	}
}
