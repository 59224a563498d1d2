/*
 * Shows the user's achievement badges in a grid, with a bar and a percentage for how many are
 * finished. After the activity is created, a posted runnable starts a worker thread that fetches
 * the user's badge list as JSON. The worker then posts back through mHandler to the UI thread,
 * where each entry updates the matching Achievement held in the shared AchievementsStore map. The
 * grid is built from every value in that map. Tapping a cell opens a dialog with the badge's
 * details, its progress and a share button. ProgressFragment's loading, content and empty states
 * frame the whole load.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.AchievementAdapter;
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AchievementsStore;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsFragment extends ProgressFragment {

    private GridView mAchievementsGrid;
    /**
     * Created in onActivityCreated on the UI thread. The worker thread posts its results through
     * it, so it must exist before mShowContentRunnable runs.
     */
    private Handler mHandler;
    /**
     * Inflated in onCreateView but handed to setContentView only in onActivityCreated.
     * onCreateView returns whatever super.onCreateView gives back, not this view.
     */
    private View rootView;
    private ProgressBar mAchievementsProgress;
    private TextView mProgressFinishedText;
    /**
     * Kept in a field so the grid's click listener can look up the Achievement at the tapped
     * position.
     */
    private AchievementAdapter adapter;

    @NotNull
    public static AchievementsFragment newInstance() {
        return new AchievementsFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The child views are looked up here, before setContentView, so the worker's callback can
        // fill them without searching again.
        rootView = inflater.inflate(R.layout.fragment_achievements, container, false);
        mAchievementsGrid = (GridView) rootView.findViewById(R.id.grid_achievement);
        mAchievementsProgress = (ProgressBar) rootView.findViewById(R.id.progress_achivements);
        mProgressFinishedText = (TextView) rootView.findViewById(R.id.text_progress_finished);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText(R.string.empty);
        setContentShown(false);
        mHandler = new Handler();
        // A Handler built here posts to this thread's looper. With a delay of 0, the load starts
        // right after onActivityCreated returns; the request itself runs on its own thread.
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // read json
                    final String json = NetworkUtils.getJSONFromUrl("http://api.quizgame.example/quizup/v1.1/quizup-user/get-user-achiev-list?os=android&userId=" + MyProfile.getId());
                    // The screen is filled on the UI thread, unless the user has left it by then.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;

                            // Counts only entries whose badgeId is found in the store and whose
                            // finished flag is true.
                            int totalFinishedCount = 0;

                            // A failed request (null) or a JSON error shows the empty state, not
                            // the store's earlier values; entries read before the error stay
                            // updated.
                            try {
                                // A null response becomes an empty string, which org.json rejects
                                // with a JSONException, so a failed request ends in the catch
                                // block below.
                                JSONArray arr = new JSONArray(json == null ? "" : json);
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = (JSONObject) arr.get(i);

                                    Integer id = Integer.parseInt(obj.getString("badgeId"));
                                    // Badge ids missing from the store are skipped, so the grid
                                    // only ever holds achievements the store already knows.
                                    Achievement achievement = AchievementsStore.getAllAchievements().get(id);
                                    if (null != achievement) {
                                        if (obj.getBoolean("finished"))
                                            totalFinishedCount++;
                                        achievement.setAchieved(obj.getBoolean("finished"));
                                        achievement.setCount(obj.getInt("count"));
                                        achievement.setMax(obj.getInt("max"));
                                        // This puts back the same object under the same key. The
                                        // setters above have already changed it in place.
                                        AchievementsStore.getAllAchievements().put(id, achievement);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setContentEmpty(true);
                                setContentShown(true);
                                return;
                            }

                            final List<Achievement> achievements = new ArrayList<>();
                            // The list is built from all stored achievements, including those the
                            // response did not mention, which keep their earlier values.
                            if (null != AchievementsStore.getAllAchievements())
                                achievements.addAll(AchievementsStore.getAllAchievements().values());

                            if (null != mAchievementsProgress) {
                                // The bar's maximum is the number of badges in the store, not the
                                // number of entries in the response. For example, 12 stored badges
                                // with 3 finished fill the bar to 3 of 12.
                                mAchievementsProgress.setMax(achievements.size());
                                mAchievementsProgress.setProgress(totalFinishedCount);
                            }
                            if (null != mProgressFinishedText) {
                                // The size check avoids dividing by zero. The percentage uses
                                // integer division: 3 finished of 12 gives 3*100/12 = 25, and 2 of
                                // 3 gives 66.
                                if (achievements.size() > 0)
                                    mProgressFinishedText.setText("Hoàn thành " + (totalFinishedCount * 100 / achievements.size()) + "%");
                                else mProgressFinishedText.setText("Hoàn thành 0%");
                            }

                            // set data
                            adapter = new AchievementAdapter(rootView.getContext(),
                                    R.layout.fragment_achievement_grid_item, R.id.item,
                                    achievements);

                            mAchievementsGrid.setAdapter(adapter);
                            mAchievementsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The adapter's items are the Achievement objects from the
                                    // store, so changes to them show in the dialog.
                                    final Achievement achievement = (Achievement) adapter.getItem(position);

                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setContentView(R.layout.dialog_badge);
                                    dialog.setCancelable(true);

                                    TextView name = (TextView) dialog.findViewById(R.id.text_name);
                                    name.setText(achievement.getTitle());

                                    TextView description = (TextView) dialog.findViewById(R.id.text_description);
                                    description.setText(achievement.getDescription());

                                    TextView xp = (TextView) dialog.findViewById(R.id.text_reward);
                                    xp.setText("+" + achievement.getReward());

                                    TextView progressText = (TextView) dialog.findViewById(R.id.text_progress);
                                    ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
                                    progressBar.setMax(achievement.getMax());

                                    // A count above the maximum is shown as full. For example, a
                                    // count of 7 with a max of 5 sets the progress to 5 and the
                                    // text to "5/5".
                                    if (achievement.getCount() <= achievement.getMax()) {
                                        progressBar.setProgress(achievement.getCount());
                                        progressText.setText(achievement.getCount() + "/" + achievement.getMax());
                                    } else {
                                        progressBar.setProgress(achievement.getMax());
                                        progressText.setText(achievement.getMax() + "/" + achievement.getMax());
                                    }

                                    ImageView imgView = (ImageView) dialog.findViewById(R.id.icon);
                                    String imageUrl ;
                                    if (achievement.isAchieved()) {
                                        imageUrl = achievement.getBadgeURL();
                                    } else imageUrl = achievement.getBadgeURL().substring(0, achievement.getBadgeURL().length() - 4) + "_black.png";
                                    AppHelper.showImage(imageUrl, imgView);

                                    Button btnDismiss = (Button) dialog.findViewById(R.id.button_ok);
                                    btnDismiss.setVisibility(View.VISIBLE);
                                    btnDismiss.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // A final copy is needed so the anonymous share listener can
                                    // read the chosen URL.
                                    final String finalImageUrl = imageUrl;
                                    // The layout's cancel button is relabelled and reused as the
                                    // share button.
                                    Button btnShare = (Button) dialog.findViewById(R.id.button_cancel);
                                    btnShare.setText("Chia sẻ");
                                    btnShare.setVisibility(View.VISIBLE);
                                    btnShare.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppHelper.shareResultToSocialMedia(getActivity(), "Thách Đấu - " + achievement.getTitle(), achievement.getDescription(), "http://www.quizgame.example/#/", finalImageUrl);
                                        }
                                    });

                                    dialog.show();
                                }
                            });

                            // Content is shown only after the adapter and click listener are in
                            // place.
                            setContentShown(true);
                            setContentEmpty(false);
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these views lets the callback's null checks on the progress bar skip work if it
        // runs after destruction.
        mAchievementsProgress = null;
        mAchievementsGrid = null;
        AppHelper.unbindDrawables(rootView);
        System.gc();
        Runtime.getRuntime().gc();
    }

}
