/*
 * Builds the home screen: play buttons, promo images, an optional event banner, and lists of new
 * topics, favorite topics and unseen incoming challenges. Views are wired in onCreateView, then
 * onActivityCreated hands the layout to the progress wrapper with its content hidden. Each
 * onResume posts a runnable that, guarded by loadingData, calls obtainData, which either chains
 * two HTTP requests or reuses cached JSON before refreshData fills the topic lists and reveals the
 * content. Challenges are fetched on each load and on every ChallengeEvent, cached in StaticCache,
 * and rendered by getChallengeData into at most two rows with an accept or decline dialog.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.RoundedImageView;

import java.util.Calendar;
import java.util.List;

import mobi.ixvolio.thachdau.MainActivity;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.ChallengeListAdapter;
import mobi.ixvolio.thachdau.model.Challenge;
import mobi.ixvolio.thachdau.model.ChallengeEvent;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.model.SystemConfig;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app field used below for the request queue and session is not declared here and comes from
 * ProgressFragment.
 */
public class HomeFragment extends ProgressFragment {

    private static final int ANIMATION_DURATION = 330;

    /**
     * Inflated layout, kept so that onActivityCreated can pass it to setContentView after the
     * superclass has built its own view.
     */
    private View rootView;

    private View mQuickPlayButton, mClimbTowerButton, mLayoutViewAllFavorite, mLayoutChallenge, mLayoutFavorite,
            mLayoutTopic, mLayoutEvent;
    private ListView mListFavorite, mListTopic, mListChallenge;
    private Button mViewAllFavoriteButton;
    private Handler mHandler;

    /**
     * Parent passed to onCreateView; its context builds the list adapters, and when it is null the
     * populate methods and getChallengeData skip rendering.
     */
    private ViewGroup _container;

    /**
     * Guard read by the resume runnable so that a new load starts only when none is flagged;
     * obtainData and refreshData clear it.
     */
    private boolean loadingData = false;

    @NotNull
    public static HomeFragment newInstance() {
        HomeFragment f = new HomeFragment();
        return f;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the method returns the superclass's view, not this layout,
        // which becomes content later through setContentView.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        _container = container;
        mListTopic = (ListView) rootView.findViewById(R.id.list_new_topic);
        mListFavorite = (ListView) rootView.findViewById(R.id.list_home_log);
        mListChallenge = (ListView) rootView.findViewById(R.id.list_challenge);
        mQuickPlayButton = rootView.findViewById(R.id.button_quick_play);
        mClimbTowerButton = rootView.findViewById(R.id.button_climb_tower);
        mLayoutViewAllFavorite = rootView.findViewById(R.id.layout_view_all_favorite_topic);
        mLayoutChallenge = rootView.findViewById(R.id.layout_challenge_notification);
        mLayoutFavorite = rootView.findViewById(R.id.layout_favorite_topic);
        mLayoutTopic = rootView.findViewById(R.id.layout_new_topic);
        mViewAllFavoriteButton = (Button) rootView.findViewById(R.id.button_view_all_favorite_topic);
        mLayoutEvent = rootView.findViewById(R.id.layout_event);

        // The view-all row and the challenge section start hidden; populateListFavorite and
        // getChallengeData reveal them only when the data warrants it.
        mLayoutViewAllFavorite.setVisibility(View.GONE);
        mLayoutChallenge.setVisibility(View.GONE);

        mQuickPlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity parentActivity = HomeFragment.this.getActivity();
                // Quick play is delegated to the hosting activity and is silently ignored when the
                // fragment is detached or hosted by another activity type.
                if (parentActivity != null && parentActivity instanceof MainActivity) {
                    ((MainActivity) parentActivity).requestQuickPlay();
                }
            }
        });

        mClimbTowerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.prepareToClimbTower(v.getContext());
            }
        });

        rootView.findViewById(R.id.image_facebook).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page intent is built with the host activity's package manager.
                Intent promoIntent = AppHelper.newFacebookIntent(HomeFragment.this.getActivity()
                        .getPackageManager(), "https://www.facebook.com/examplepage");
                startActivity(promoIntent);
            }
        });

        rootView.findViewById(R.id.image_batchu).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each of the three promo images opens a store listing through a market-scheme URI
                // with ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.example.picturequiz")));
            }
        });

        rootView.findViewById(R.id.image_pikachu).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.example.tilematch")));
            }
        });

        rootView.findViewById(R.id.image_baucua).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.dicegame")));
            }
        });

        // The event banner shows only when the config flag is on and an event topic is cached;
        // otherwise the whole layout is hidden.
        if (SystemConfig.show_event) {
            if (StaticCache.eventTopic != null) {
                TextView textTopicName = (TextView) mLayoutEvent
                        .findViewById(R.id.text_event_topic_name);
                textTopicName.setText(StaticCache.eventTopic.getTopic().getName());

                ImageView imageTopicIcon = (ImageView) mLayoutEvent
                        .findViewById(R.id.image_event_topic_icon);
                AppHelper.showImage(StaticCache.eventTopic.getTopic().getIconUrl(), imageTopicIcon);

                TextView textTime = (TextView) mLayoutEvent.findViewById(R.id.text_event_time);
                Calendar c = Calendar.getInstance();
                // Remaining time is counted against the configured finishing weekday: with
                // time_finish_event 7 on a Thursday (DAY_OF_WEEK 5) at 14:20, this gives 2 days,
                // 24-14-1 = 9 hours and 60-20 = 40 minutes.
                int days = SystemConfig.time_finish_event - c.get(Calendar.DAY_OF_WEEK);
                int hours = 24 - c.get(Calendar.HOUR_OF_DAY) - 1;
                int minutes = 60 - c.get(Calendar.MINUTE);
                // Html.fromHtml renders the b tags, so the counts appear bold inside the
                // remaining-time sentence.
                textTime.setText(Html.fromHtml("Còn <b>" + days + " ngày " + hours + " giờ "
                        + minutes + " phút</b>"));

                mLayoutEvent.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // StaticCache.eventTopic is read at click time rather than captured, so
                        // whatever topic is cached then is the one opened.
                        AppHelper.gotoPlayOptions(HomeFragment.this.getActivity(),
                                StaticCache.eventTopic.getTopic().getId(), StaticCache.eventTopic
                                        .getTopic().getName());
                    }
                });
            } else {
                mLayoutEvent.setVisibility(View.GONE);
            }
        } else {
            mLayoutEvent.setVisibility(View.GONE);
        }

        // Returns the superclass's view instead of rootView; rootView becomes its content only in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(rootView);
        setEmptyText(R.string.empty);

        // Content starts hidden, so the progress state shows until refreshData or a request error
        // calls setContentShown(true).
        setContentShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero-delay post defers loading to a later main-loop pass instead of running it inside
        // onResume.
        mHandler = new Handler();
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips the load while the flag is still set, so overlapping resumes do not start a
            // second fetch.
            if (!loadingData) {
                loadingData = true;
                obtainData();
            }
        }
    };

    private void obtainData() {
        // Does nothing when the fragment has no activity.
        if (this.getActivity() != null) {
            /**
             * Initialize HTTP request queue
             */
            RequestQueue rq = app.getRequestQueue();

            // When the cache is flagged stale, the two topic lists are fetched in sequence: the
            // favorites request is queued only from the new-topic success callback, so refreshData
            // runs once both JSON strings are cached. Otherwise the cached strings are rendered
            // directly.
            if (StaticCache.refreshHomeData) {
                JsonArrayRequest newTopicReq = new JsonArrayRequest(
                        "http://game-api.example/quizup/v1.1/quizup-content/get-user-new-topic-list?os=android&start=0&size=-1&userId="
                                + MyProfile.getId(), new Listener<JSONArray>() {

                            @Override
                            public void onResponse(@NotNull JSONArray response) {
                                // Stores the raw JSON text; populateListTopic parses it later, and
                                // refreshData reuses this cached copy on later resumes.
                                StaticCache.JSON_HOME_NEW_TOPIC = response.toString();

                                /**
                                 * Obtain favorite data
                                 */
                                JsonArrayRequest jReq = new JsonArrayRequest(
                                        "http://game-api.example/quizup/v1.1/quizup-user/get-user-topic-full-list"
                                                + "?os=android&start=0&end=-1&userId="
                                                + MyProfile.getId(),
                                        new Listener<JSONArray>() {

                                            @Override
                                            public void onResponse(@NotNull JSONArray response) {
                                                StaticCache.JSON_HOME_FAVORITE_TOPIC = response
                                                        .toString();
                                                refreshData();
                                            }
                                        }, new ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Either failure only reveals the content already
                                                // present; refreshHomeData stays set, so the next
                                                // resume requests again.
                                                setContentShown(true);
                                            }
                                        });
                                rq.add(jReq);

                            }
                        }, new ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                setContentShown(true);
                            }
                        });

                // Only this first request gets the shared retry policy; the chained favorites
                // request keeps Volley's default.
                newTopicReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
                rq.add(newTopicReq);
            } else {
                refreshData();
            }

            // Challenges are requested on every load, independently of the stale flag and of the
            // topic requests.
            obtainChallengeData();

            loadingData = false;

        }
    }

    /**
     * Public so onEvent and the load path can both refetch unseen challenges; the response is
     * parsed into StaticCache.challengeList before rendering.
     */
    public void obtainChallengeData() {
        if (this.getActivity() != null) {
            RequestQueue rq = app.getRequestQueue();

            /**
             * Obtain challenge data
             */
            JsonArrayRequest jReq = new JsonArrayRequest(
                    "http://game-api.example/quizup/v1.1/quizup-comm/get-full-unseen-receiver-challenge-list?os=android&userId="
                            + MyProfile.getId(), new Listener<JSONArray>() {

                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            StaticCache.JSON_CHALLENGE = response.toString();
                            StaticCache.challengeList = DataLoader
                                    .getChallengeList(StaticCache.JSON_CHALLENGE);
                            getChallengeData();
                        }
                    }, new ErrorListener() {

                        // Errors are ignored and the challenge section keeps its previous state.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            rq.add(jReq);

        }
    }

    private void refreshData() {
        // Clearing the flag makes later resumes render from the cached JSON without network
        // requests until something sets it again.
        StaticCache.refreshHomeData = false;

        populateListTopic(StaticCache.JSON_HOME_NEW_TOPIC);
        populateListFavorite(StaticCache.JSON_HOME_FAVORITE_TOPIC);

        // Marks the content non-empty and visible even when either list was skipped for missing
        // JSON.
        setContentEmpty(false);
        setContentShown(true);

        loadingData = false;
    }

    private void getChallengeData() {
        // Hides the section when there is no parent view or no parsed list yet.
        if (_container == null || StaticCache.challengeList == null) {
            mLayoutChallenge.setVisibility(View.GONE);
            return;
        }
        List<Challenge> list;
        // At most two challenges are shown: five cached gives subList(0, 2), the first two; one
        // cached is used as is; zero hides the section below.
        if (StaticCache.challengeList.size() > 2) {
            list = StaticCache.challengeList.subList(0, 2);
        } else {
            list = StaticCache.challengeList;
        }
        if (list.size() == 0) {
            mLayoutChallenge.setVisibility(View.GONE);
        } else {
            mLayoutChallenge.setVisibility(View.VISIBLE);

            final ChallengeListAdapter challengeAdapter = new ChallengeListAdapter(
                    _container.getContext(),
                    R.layout.fragment_home_list_challenge_item,
                    R.id.row_parent, list);
            mListChallenge.setAdapter(challengeAdapter);

            // The list height is recomputed after setting the adapter; the decline handler repeats
            // this whenever rows remain.
            AppHelper.setListViewHeightBasedOnChildren(mListChallenge);

            mListChallenge.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked challenge is captured as final, so the dialog buttons act on it
                    // even after rows are removed.
                    final Challenge chal = (Challenge) challengeAdapter.getItem(position);
                    // Show the Dialog to accept the battle
                    final Dialog dialog = new Dialog(HomeFragment.this.getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_challenge);
                    // Not cancelable, so only the close icon, accept or decline buttons dismiss
                    // the dialog.
                    dialog.setCancelable(false);

                    ImageView close = (ImageView) dialog.findViewById(R.id.image_close);
                    close.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    TextView textView = (TextView) dialog.findViewById(R.id.text);
                    textView.setText(chal.getChallenger().getName() + "\nthách đấu bạn");

                    TextView topicName = (TextView) dialog.findViewById(R.id.text_topic_name);
                    topicName.setText(chal.getTopic().getName());

                    ImageView topicIcon = (ImageView) dialog.findViewById(R.id.image);
                    RoundedImageView avatar = (RoundedImageView) dialog
                            .findViewById(R.id.image_avatar);

                    AppHelper.showImage(chal.getTopic().getIconUrl(), topicIcon);
                    AppHelper.showImage(chal.getChallenger().getAvatarUrl(), avatar);

                    Button okButton = (Button) dialog.findViewById(R.id.button_ok);
                    okButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Dismisses first, then starts the accept flow with the challenge,
                            // challenger and topic ids and the topic name.
                            AppHelper.acceptChallenge(HomeFragment.this.getActivity(),
                                    chal.getChallengeId(), chal.getChallenger().getId(),
                                    chal.getTopic().getId(), chal.getTopic().getName());
                        }
                    });

                    Button tryButton = (Button) dialog.findViewById(R.id.button_cancel);
                    tryButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Declining reports the challenge id to the server over the app
                            // session, then removes the row locally so the list updates without
                            // waiting for a refetch.
                            NetworkUtils.sendMessageToServer(
                                    HomeFragment.this.app.getSession(),
                                    new NetworkMessage((byte) 0x56, chal.getChallengeId()));
                            challengeAdapter.remove(chal);
                            challengeAdapter.notifyDataSetChanged();
                            // Hides the section when the last row is gone; otherwise resizes the
                            // list to the remaining rows.
                            if (challengeAdapter.getCount() == 0) {
                                mLayoutChallenge.setVisibility(View.GONE);
                            } else {
                                AppHelper.setListViewHeightBasedOnChildren(mListChallenge);
                            }
                            // After one second the section is rebuilt from
                            // StaticCache.challengeList with a new adapter.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    getChallengeData();
                                }
                            }, 1000);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Refetches challenges whenever a ChallengeEvent is delivered here.
     */
    public void onEvent(ChallengeEvent event) {
        obtainChallengeData();
    }

    private void populateListTopic(@Nullable String jsonNewTopic) {
        if (jsonNewTopic == null || _container == null) {
            return;
        }
        // The loader builds the adapter from the JSON, given 3 where the favorites list passes 4;
        // a null result leaves this list untouched.
        final ListAdapter listNewAdapter = DataLoader.getHomeTopicData(_container.getContext(),
                jsonNewTopic, R.layout.fragment_home_list_new_item, R.id.row_parent, 3);
        if (listNewAdapter != null) {
            mListTopic.setAdapter(listNewAdapter);
            AppHelper.setListViewHeightBasedOnChildren(mListTopic);
            mListTopic.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listAdapter, View view, int position,
                        long id) {
                    // Items are UserTopic values; tapping one opens play options for its topic id
                    // and name.
                    UserTopic topic = (UserTopic) listNewAdapter.getItem(position);
                    AppHelper.gotoPlayOptions(HomeFragment.this.getActivity(), topic.getTopic()
                            .getId(), topic.getTopic().getName());
                }

            });
        }
    }

    private void populateListFavorite(String jsonFavoriteTopic) {
        if (jsonFavoriteTopic == null || _container == null) {
            return;
        }
        final ListAdapter listAdapter = DataLoader.getHomeTopicData(_container.getContext(),
                jsonFavoriteTopic, R.layout.fragment_home_list_new_item, R.id.row_parent, 4);
        // A null adapter hides the whole favorites section.
        if (listAdapter == null) {
            mLayoutFavorite.setVisibility(View.GONE);
        } else {
            /**
             * Check if there is more than 4 topic in favorite list, if yes,
             * enable the view all button
             */
            try {
                // The JSON is parsed again only to count entries: with six favorites, 6 > 4 shows
                // the view-all row and wires its button; with four or fewer the row stays hidden.
                // A parse error is logged and the list is still set.
                JSONArray array = new JSONArray(jsonFavoriteTopic);
                int size = array.length();
                if (size > 4) {
                    mLayoutViewAllFavorite.setVisibility(View.VISIBLE);
                    mViewAllFavoriteButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppHelper.viewAllFavoriteTopic(HomeFragment.this.getActivity());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mListFavorite.setAdapter(listAdapter);
            AppHelper.setListViewHeightBasedOnChildren(mListFavorite);
            mListFavorite.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    UserTopic topic = (UserTopic) listAdapter.getItem(position);
                    AppHelper.gotoPlayOptions(HomeFragment.this.getActivity(), topic.getTopic()
                            .getId(), topic.getTopic().getName());
                };

            });
        }
    }

    /**
     * Takes an analytics tracker so that the quit event is recorded before the app shuts down.
     */
    public void onBackPressed(final Tracker t) {
        // Show the Dialog to confirm the exit
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCancelable(false);

        TextView textView = (TextView) dialog.findViewById(R.id.text);
        textView.setText("Thoát trò chơi?");

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_ques_icon);

        // The layout's cancel button carries the confirm-quit label and action, and its ok button
        // is the stay choice.
        Button okButton = (Button) dialog.findViewById(R.id.button_cancel);
        okButton.setText("Chuẩn luôn");
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The event label joins profile counters: energy 5, tower 2, challenge 1 and coin
                // 300 give energy_5_tower_2_challenge_1_money_300.
                AppHelper.sendTrackingEvent(t, "Quit Game",
                        "energy_" + MyProfile.energy + "_tower_" + MyProfile.tower + "_challenge_"
                                + MyProfile.challenge + "_money_" + MyProfile.coin);
                AppHelper.shutdownApp(HomeFragment.this.getActivity());
            }
        });

        Button tryButton = (Button) dialog.findViewById(R.id.button_ok);
        tryButton.setText("Ko, nhầm tí");
        tryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Staying only dismisses the dialog.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
