/*
 * Lets the player choose how to play one topic. The choices are a quick match, a challenge against
 * a friend, or opening the topic ranking. The topic id and name come from the fragment's
 * arguments, and the topic itself is looked up in StaticCache. The two mode buttons set option and
 * swap highlights and pick marks. The play button then reads option to choose the AppHelper call.
 * showData runs in both onCreateView and onResume, so the lookup and listeners are redone on each
 * resume.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.StaticCache;

import org.jetbrains.annotations.NotNull;

/**
 * Lựa chọn chơi trận đấu với xếp hạng, thách đấu, ...
 */
public class PlayOptionsFragment extends Fragment {
    // Button chơi ngay
    private Button mPlayNowButton;
    // Button thách đấu
    private Button mChallengeButton;
    // Button xếp hạng
    private View mRankingButton;
    // Hình ảnh chủ đề
    private ImageView mIconImage;
    // Tên chủ đề
    private TextView mTopicNameTextView;
    // Button vào chơi ngay
    private Button mPlayButton;
    private ImageView mPickImage1;
    private ImageView mPickImage2;
    // ID chủ đề
    private String topicId;
    private String topicName;
    // View gốc
    private View rootView;
    private UserTopic topic;
    /**
     * Chosen mode: 0 plays now and 1 picks a friend. The play button maps 2 to training and treats
     * any other value as 0.
     */
    private int option = 0;

    /**
     * Tạo lớp Fragment
     */
    @NotNull
    public static PlayOptionsFragment newInstance() {
        PlayOptionsFragment f = new PlayOptionsFragment();
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nạp dữ liệu views
        rootView = inflater.inflate(R.layout.activity_play_options, container, false);

		/*
         * Ánh xạ dữ liệu view
		 */
        mPlayNowButton = (Button) rootView.findViewById(R.id.button_play_now);
        mChallengeButton = (Button) rootView.findViewById(R.id.button_challenge);
        mRankingButton = rootView.findViewById(R.id.button_ranking);

        mIconImage = (ImageView) rootView.findViewById(R.id.image_icon);
        mTopicNameTextView = (TextView) rootView.findViewById(R.id.text_topic_name);
        mPlayButton = (Button) rootView.findViewById(R.id.button_go_play);
        mPickImage1 = (ImageView) rootView.findViewById(R.id.image_pick_1);
        mPickImage2 = (ImageView) rootView.findViewById(R.id.image_pick_2);

        AppHelper.underlineText(mRankingButton, R.id.textview_ranking);

        // Needs an arguments Bundle with the keys "key_topic_id" and "key_topic_name", because
        // showData reads both through getArguments.
        showData();

        return rootView;
    }

    private void showData() {

        // The name is shown even when the topic is not found, but then no button listeners are set
        // and the buttons do nothing.
        topicId = getArguments().getString("key_topic_id");
        topicName = getArguments().getString("key_topic_name");

        topic = StaticCache.getSubtopicById(topicId);
        mTopicNameTextView.setText(topicName);

        if (topic != null) {
            AppHelper.showImage(topic.getTopic().getIconUrl(), mIconImage);

            mPlayNowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    defaultPick();
                }
            });

            // Challenge mode swaps the two button backgrounds, shows the second pick mark and
            // relabels the play button to lead to the friend picker.
            mChallengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayNowButton.setBackgroundResource(R.drawable.button_normal_red);
                    mChallengeButton.setBackgroundResource(R.drawable.button_pressed_blue);

                    option = 1;
                    mPickImage1.setVisibility(View.GONE);
                    mPickImage2.setVisibility(View.VISIBLE);

                    mPlayButton.setText("CHỌN BẠN BÈ");
                }
            });

            mRankingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppHelper.viewTopicRanking(v.getContext(), topicId, topicName);
                }
            });

            // The action is read from option at click time, so the last mode button tapped decides
            // it; before any tap option is 0.
            mPlayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (option == 0) {
                        AppHelper.playNow(v.getContext(), topicId, topicName);
                    } else if (option == 1) {
                        AppHelper.pickFriend(v.getContext(), topicId, topicName);
                    } else if (option == 2) {
                        AppHelper.goToTraining(v.getContext(), topicId, topicName);
                    } else {
                        AppHelper.playNow(v.getContext(), topicId, topicName);
                    }

                }
            });

        }
    }

    /**
     * Resets the screen to quick-play mode: the first pick mark is shown, the play-now button is
     * highlighted and the play button gets its default label.
     */
    private void defaultPick() {
        mPlayNowButton.setBackgroundResource(R.drawable.button_pressed_red);
        mChallengeButton.setBackgroundResource(R.drawable.button_normal_blue);

        option = 0;
        mPickImage1.setVisibility(View.VISIBLE);
        mPickImage2.setVisibility(View.GONE);

        mPlayButton.setText("VÀO CHƠI");
    }

    @Override
    public void onResume() {
        super.onResume();
        // option is not reset here, so the mode chosen before leaving the screen still decides the
        // play button after resume.
        showData();
    }
}
