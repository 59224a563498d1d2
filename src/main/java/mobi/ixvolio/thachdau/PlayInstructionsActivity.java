/*
 * Shows the rules screen for one of two play modes, chosen by the key_play_type extra, and wires
 * the start button to that mode. Type 0 is training on a single topic: it hides the ranking button
 * and, on start, saves the topic's current level before opening training. Type 1 is the tower: the
 * ranking button opens the tower ranking and start opens the climb. Any other value, including a
 * missing extra, leaves the layout as inflated and the buttons without listeners.
 */
package mobi.ixvolio.thachdau;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.NetworkUtils;

public class PlayInstructionsActivity extends BaseActivity {
    private View mLayout;
    private Button mStartButton;
    private TextView mTitleTextView;
    private TextView mRuleTextView;
    private TextView mRankingButton;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_instructions);

        mLayout = findViewById(R.id.layout);
        mStartButton = (Button) findViewById(R.id.button_start);
        mRankingButton= (TextView) findViewById(R.id.button_ranking);
        mTitleTextView = (TextView) findViewById(R.id.text_title);
        mRuleTextView = (TextView) findViewById(R.id.text_rule);

        // -1 marks a missing extra; 0 and 1 are the only values handled below.
        type = getIntent().getIntExtra("key_play_type", -1);
        if (type != -1) {
            if (type == 0) { //luyen tap
                mTitleTextView.setText("ĐẤU VỚI MÁY");
                // Training has no ranking, so the button is removed from the layout rather than
                // only hidden.
                mRankingButton.setVisibility(View.GONE);
                mRuleTextView.setText("HƯỚNG DẪN:\n" +
                        "- Luyện tập là chế độ chơi 1 mình\n" +
                        "- Bạn sẽ mất 3 năng lượng cho 1 lần luyện tập\n" +
                        "- Mỗi lượt luyện tập sẽ có 7 câu hỏi(giống chơi online)\n" +
                        "- Bạn không thể sử dụng đồ hỗ trợ\n" +
                        "- Điểm đạt được trong trận đấu sẽ đc tính vào kinh nghiệm trong chủ đề đó, tuy nhiên sẽ không có phần thưởng nào khác");
                // Read once here and captured by the click listener, so a later start uses the
                // topic the screen was opened with.
                final String topicId = getIntent().getStringExtra("key_topic_id");
                final String topicName = getIntent().getStringExtra("key_topic_name");
                mStartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Called before goToTraining, so the level for this topic is requested
                        // first.
                        NetworkUtils.getAndSaveCurrentTopicLevel(topicId);
                        AppHelper.goToTraining(view.getContext(), topicId, topicName);
                    }
                });
            } else if (type == 1) { //thap tri tue
                mTitleTextView.setText("THÁP TRÍ TUỆ");
                mRankingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelper.viewTowerRanking(view.getContext());
                    }
                });
                mRuleTextView.setText("HƯỚNG DẪN:\n" +
                        "- Leo tháp là chế độ chơi xem ai trả lời được nhiều câu hỏi đúng nhất\n" +
                        "- Tháp có tối đa 100 tầng, bao gồm 100 câu hỏi ngẫu nhiên ở tất cả chủ đề\n" +
                        "- Khi bạn trả lời sai 3 lần, sẽ phải leo lại từ đầu\n" +
                        "- Leo qua mỗi mốc của tháp sẽ có phần thưởng tương ứng\n" +
                        "- Chinh phục hết 100 tầng của tháp sẽ được phần thưởng lớn\n" +
                        "- Có bảng xếp hạng tuần, và phần thưởng cho những người đứng top khi kết thúc tuần đó");
                mStartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelper.goToClimbTower(view.getContext());
                    }
                });

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only on creation, so returning to this screen sets it again.
        MyProfile.continueMusic = true;
    }
}
