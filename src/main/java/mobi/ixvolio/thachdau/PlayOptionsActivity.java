/*
 * Shows one topic's name and icon and lets the player choose between playing at once and
 * challenging a friend, then start with a single go button. onCreate binds the views and hands off
 * to showData. showData reads the topic id and name from the current intent, looks the topic up in
 * StaticCache and wires every click handler. onNewIntent replaces the intent and runs showData
 * again, so a reused activity shows the newest topic. The chosen mode is kept in option: the two
 * mode buttons write it and the go button reads it to pick the AppHelper call.
 */
package mobi.ixvolio.thachdau;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.StaticCache;

public class PlayOptionsActivity extends BaseActivity {

    private Button mPlayNowButton;
    private Button mChallengeButton;
    private View mRankingButton;
    private ImageView mIconImage;
    private TextView mTopicNameTextView;
    private RoundedImageView mFriendAva1;
    private RoundedImageView mFriendAva2;
    private RoundedImageView mFriendAva3;
    private View mLayoutQuickPick;
    private Button mPlayButton;

    private ImageView mPickImage1;
    private ImageView mPickImage2;

    private String topicId;
    private String topicName;
    private UserTopic topic;

    /**
     * Only 0 and 1 are assigned in this class; the go button also has a branch for 2 and falls
     * back to play-now for any other value.
     */
    private int option = 0; /* 0: play_now, 1: challenge, 2: training */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_options);

        mPlayNowButton = (Button) findViewById(R.id.button_play_now);
        mChallengeButton = (Button) findViewById(R.id.button_challenge);
        mRankingButton = findViewById(R.id.button_ranking);
        mIconImage = (ImageView) findViewById(R.id.image_icon);
        mTopicNameTextView = (TextView) findViewById(R.id.text_topic_name);
        mFriendAva1 = (RoundedImageView) findViewById(R.id.image_friend_1);
        mFriendAva2 = (RoundedImageView) findViewById(R.id.image_friend_2);
        mFriendAva3 = (RoundedImageView) findViewById(R.id.image_friend_3);
        mLayoutQuickPick = findViewById(R.id.layout_quick_pick);
        mPlayButton = (Button) findViewById(R.id.button_go_play);
        mPickImage1 = (ImageView) findViewById(R.id.image_pick_1);
        mPickImage2 = (ImageView) findViewById(R.id.image_pick_2);
        AppHelper.underlineText(mRankingButton, R.id.textview_ranking);
        // Must come after the findViewById calls, because showData dereferences every view field.
        showData();
    }

    private void showData() {
        topicId = getIntent().getStringExtra("key_topic_id");
        topicName = getIntent().getStringExtra("key_topic_name");

        // The cached entry supplies only the icon; the name shown on screen comes from the intent
        // extra.
        topic = StaticCache.getSubtopicById(topicId);

        mTopicNameTextView.setText(topicName);
        AppHelper.showImage(topic.getTopic().getIconUrl(), mIconImage);

        // Every run of showData, including one from onNewIntent, starts back in play-now mode.
        defaultPick();

        mPlayNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                defaultPick();
            }
        });

        mChallengeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors defaultPick with the highlight moved: play-now gets its normal
                // background and challenge gets its pressed one.
                mPlayNowButton.setBackgroundResource(R.drawable.button_normal_red);
                mChallengeButton.setBackgroundResource(R.drawable.button_pressed_orange);

                option = 1;

                mPickImage1.setVisibility(View.GONE);
                mPickImage2.setVisibility(View.VISIBLE);
                // The label changes so that the go button now leads to picking a friend rather
                // than starting a game.
                mPlayButton.setText("CHỌN BẠN BÈ");
            }
        });

        mRankingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.viewTopicRanking(v.getContext(), topicId,
                        topicName);
            }
        });
        // option is read when the tap happens, so the last mode tapped wins. For example, tapping
        // challenge and then go calls pickFriend with this topic's id and name.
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

    /**
     * Selects play-now: highlights its button, shows the first pick marker and sets the go label,
     * keeping all three in step with option = 0.
     */
    private void defaultPick() {
        mPlayNowButton.setBackgroundResource(R.drawable.button_pressed_red);
        mChallengeButton.setBackgroundResource(R.drawable.button_normal_orange);

        option = 0;

        mPickImage1.setVisibility(View.VISIBLE);
        mPickImage2.setVisibility(View.GONE);
        mPlayButton.setText("VÀO CHƠI");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before showData, because showData reads getIntent(); without it the
        // old topic's extras would be shown again.
        setIntent(intent);
        showData();
    }
}
