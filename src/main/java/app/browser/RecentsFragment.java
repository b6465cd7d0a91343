/*
 * Lists recently opened files from a RecentsViewModel, switching to an empty-state text when the
 * list is null or empty. Tapping an entry opens it in the editor, or shows a message and removes
 * the record if the path is missing or is a directory, and each tap is logged to analytics. If the
 * limit or reward feature is on, a second observer shows a banner once the count exceeds the
 * limit. A finished rewarded video raises the limit and resubscribes to the recents data so the
 * longer list loads.
 */
package app.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.app.MainApplication;

import app.adapter.RecentsAdapter;
import app.ads.RewardAdController;
import app.entities.OpenFileRecord;
import app.viewmodel.RecentsViewModel;
import fragment.BaseFragment;
import task.ClearRecentsTask;

import java.io.File;
import java.util.List;

/**
 * Shows recently opened files using RecyclerView with limitation
 */
public class RecentsFragment extends BaseFragment implements RewardAdController.RewardListener {

    /**
     * The dialog is built on first use and reused on later calls. onDestroy dismisses it, so it is tied
     * to this fragment's lifetime.
     */
    private AlertDialog clearDialog = null;
    /**
     * Built on the first tap of the show-more button, the only place in this class where it is
     * created.
     */
    private RewardAdController rewardAdController = null;
    /**
     * Set in onAttach, so it exists before onCreateView and every later callback log events.
     */
    private FirebaseAnalytics analytics;
    private RecentsViewModel viewModel;

    /**
     * Kept as fields so that refreshRecents can swap the LiveData source while reusing the same
     * observer.
     */
    private LiveData recentsLiveData;
    private Observer recentsObserver;

    /**
     * Both stay null unless the limit or reward feature is enabled when onCreateView runs.
     */
    private LiveData limitLiveData;
    private Observer limitObserver;

    private void showClearHistoryDialog() {
        if (clearDialog == null) {
            final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the positive button clears history; the negative button has a null
                    // listener, so it just closes the dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The task's run method is called directly, so the clearing happens
                            // inside this click callback.
                            ClearRecentsTask clearTask = new ClearRecentsTask(getActivity().getApplication());
                            clearTask.run();
                            break;
                    }
                }
            };
            clearDialog = new AlertDialog.Builder(requireContext())
                    .setMessage("Clear all history of recent files?")
                    .setPositiveButton("OK", onClick)
                    .setNegativeButton("Cancel", null)
                    .create();
        }
        clearDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recents, container, false);
        final TextView noData = view.findViewById(R.id.no_data);
        final RecyclerView recyclerView = view.findViewById(R.id.list);
        final RecentsAdapter adapter = new RecentsAdapter(requireContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter.setOnItemClickListener(new RecentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecentsAdapter adapter, View itemView, int position, long id) {
                OpenFileRecord recentFile = adapter.getItem(position);
                File file = new File(recentFile.getAbsolutePath());
                String itemId = "";
                if (!file.exists()) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage("File " + file.getName() + " does not exist")
                            .show();
                    viewModel.removeRecent(file.getAbsolutePath());
                    itemId = "recent_item_not_exist";
                } else if (file.isDirectory()) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage("File " + file.getName() + " does not exist")
                            .show();
                    viewModel.removeRecent(file.getAbsolutePath());
                    itemId = "recent_item_folder";
                } else {
                    startActivity(EditActivity.newEditFileIntent(requireContext(), file));
                    itemId = "recent_item_file";
                }
                // An event is logged for all three outcomes, and the item id tells them apart.
                Bundle extras = new Bundle();
                extras.putString("item_type", "browse_item");
                extras.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
                analytics.logEvent("browse_select", extras);
            }
        });

        recentsObserver = new Observer<List<OpenFileRecord>>() {
            @Override
            public void onChanged(List<OpenFileRecord> list) {
                showRecents(list);
            }

            public void showRecents(List<OpenFileRecord> list) {
                // The adapter is left untouched when the list is empty; its old rows are only
                // hidden.
                if (list == null || list.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setItems(list);
                }

            }
        };

        // Scoping the view model to the fragment keeps it, and its limit, alive across view
        // recreation.
        viewModel = new ViewModelProvider(this).get(RecentsViewModel.class);
        recentsLiveData = viewModel.getRecents();
        // Using the view lifecycle owner detaches the observer when the view is destroyed, so it
        // never touches stale views.
        recentsLiveData.observe(getViewLifecycleOwner(), recentsObserver);

        // When neither feature is on, limitLiveData and limitObserver stay null and the banner
        // views are left as inflated.
        if (viewModel.isLimitEnabled() || viewModel.isRewardEnabled()) {
            final View limitContainer = view.findViewById(R.id.limit_container);
            final View divider = view.findViewById(R.id.divider);
            final TextView infoView = view.findViewById(R.id.info);
            final Button button = view.findViewById(R.id.button_show_more);

            limitObserver = new Observer<Integer>() {
                @Override
                public void onChanged(Integer recentCount) {
                    updateLimit(recentCount);
                }

                public void updateLimit(Integer recentCount) {
                    // Show the limit info only when count is above the limit
                    if (recentCount == null) {
                        // A null count is treated as zero, which always hides the banner.
                        recentCount = 0;
                    }
                    int limit = viewModel.getLimit();
                    boolean fullVersion = viewModel.isRewardEnabled();
                    // Example: with a limit of 50, a count of 51 shows the banner with its text,
                    // while a count of 50 hides it.
                    if (recentCount > limit && (viewModel.isLimitEnabled() || fullVersion)) {
                        limitContainer.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        infoView.setText(getString(R.string.maximum_limit_recents_shown, limit));
                    } else {
                        limitContainer.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }

                }
            };

            limitLiveData = viewModel.getRecentCount();
            limitLiveData.observe(getViewLifecycleOwner(), limitObserver);

            // With rewards on, the button plays a rewarded video; otherwise it is relabeled to
            // open the pro version.
            if (viewModel.isRewardEnabled()) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The controller is created on the first click and reused, and onDestroy releases
                        // it.
                        if (rewardAdController == null) {
                            rewardAdController = new RewardAdController(
                                    requireContext(), RecentsFragment.this, viewModel.getRewardLimit(), viewModel.isLimitEnabled());
                        }
                        rewardAdController.show();
                    }
                });
            } else {
                button.setText(R.string.button_get_pro_version);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.openProVersion(requireContext(), "recents", analytics);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recents, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog and releasing the ad controller keeps neither alive after the
        // fragment ends.
        super.onDestroy();
        if (clearDialog != null) {
            clearDialog.dismiss();
        }
        if (rewardAdController != null) {
            rewardAdController.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear action is handled here, and the superclass result is still returned for
        // every item.
        switch (item.getItemId()) {
            case R.id.action_clear_all:
                showClearHistoryDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProVersionRequested() {
        MainApplication.openProVersion(requireContext(), "recents", analytics);
    }

    @Override
    public void onVideoCompleted() {
        Bundle extras = new Bundle();
        extras.putString("device_uuid", viewModel.getDeviceUuid());
        // The limit is logged before refreshRecents raises it, so this records the value from
        // before the reward.
        extras.putInt("recents_limit_prev", viewModel.getLimit());
        extras.putInt("recents_limit_reward", viewModel.getRewardLimit());
        analytics.logEvent("ad_watch_rewarded", extras);

        refreshRecents();
    }

    private void refreshRecents() {
        // If the view model does not raise the limit, nothing is shown and the data is not
        // reloaded.
        if (!viewModel.increaseLimit()) {
            return;
        }
        Toast.makeText(requireContext(), "Showing " + viewModel.getRewardLimit() + " more recents", Toast.LENGTH_SHORT).show();
        if (recentsLiveData != null) {
            // The old source is detached and a fresh one fetched, so the raised limit applies to
            // the query; the same observer then receives the longer list.
            recentsLiveData.removeObservers(getViewLifecycleOwner());
            recentsLiveData = viewModel.getRecents();
            recentsLiveData.observe(getViewLifecycleOwner(), recentsObserver);
        }
        // The count itself has not changed, so the banner is rechecked by hand against the new
        // limit. Both fields are set in the feature block of onCreateView, the same block that
        // wires up the reward button.
        limitObserver.onChanged(limitLiveData.getValue());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtained at attach time, before onCreateView or any click handler uses it.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run and the clear action would not
        // appear.
        setHasOptionsMenu(true);
    }
}
