/*
 * Shows the user's favorite topics from the JSON string cached in
 * StaticCache.JSON_HOME_FAVORITE_TOPIC. Tapping a topic opens the play options for it. A
 * zero-delay runnable calls refreshData after the activity is created. refreshData hands the
 * cached JSON to populateListView, which has DataLoader build an adapter and attaches it, with a
 * click listener, to the list.
 */
package mobi.ixvolio.thachdau.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllFavoriteTopicsFragment extends ProgressFragment {
    private View rootView;
    private Handler mHandler;
    /**
     * Saved from onCreateView to supply the Context that DataLoader needs. When it is null,
     * nothing is shown.
     */
    @Nullable private ViewGroup _container;

    @NotNull
    public static AllFavoriteTopicsFragment newInstance() {
        return new AllFavoriteTopicsFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topics_hot, container, false);
        _container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText(R.string.empty);
        setContentShown(false);
        mHandler = new Handler();
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    private void populateListView(@Nullable final String json) {
        // Returns early without touching the list when there is no data or no Context.
        if (json == null || _container == null) return;

        final ListAdapter listAdapter = DataLoader.getTopicData(_container.getContext(), json, R.layout.fragment_home_list_new_item, R.id.item, -1);
        ListView list = (ListView) rootView.findViewById(R.id.list_topic);

        // When DataLoader returns no adapter, the list stays unset, yet refreshData still marks
        // the content as non-empty.
        if (listAdapter != null) {
            list.setAdapter(listAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's items are UserTopic objects. Their topic's id and name are
                    // passed on to open the play options.
                    UserTopic userTopic = (UserTopic) listAdapter.getItem(position);
                    AppHelper.gotoPlayOptions(getActivity(), userTopic.getTopic().getId(), userTopic.getTopic().getName());
                }
            });
        }
    }

    private void refreshData() {
        // Only a null cache counts as empty, so cached JSON holding no topics still shows a
        // non-empty, blank list.
        if (null != StaticCache.JSON_HOME_FAVORITE_TOPIC) {
            populateListView(StaticCache.JSON_HOME_FAVORITE_TOPIC);
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
