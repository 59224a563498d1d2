/*
 * Shows the player's result after a tower climb, using profile data from MyProfile and four ints
 * passed as fragment arguments. The floor reached and the higher of the floor and the previous
 * best are shown, along with the weekly rank and the reward. The buttons open a new climb or the
 * ranking screen through AppHelper, and tapping the result text shares the reached floor.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class TowerResultFragment extends Fragment{
	
	public static final String TAG = "TrainingTowerFragment";
		
	private Button mClimbAgainButton;
	private Button mRankingButton;
	private RoundedImageView mMyAvatar;
	private TextView mMyName;
	private TextView mMyTitle;
	private ImageView mMyTitleIcon;
	private TextView mResult;
	private TextView mBestClimb;
	private TextView mFloor;
	private TextView mReward;
	private TextView mRank;
	private View mLayoutButton;
	/**
	 * Kept as a field because the share click handler reads it after onCreateView returns.
	 */
	int floor;
	int bestClimb;
	int rank;
	int reward;
	View rootView;
	
	@NotNull
	public static TowerResultFragment newInstance() {
		return new TowerResultFragment();
	}
	
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @NotNull ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_tower_result, container, false);
		
		mLayoutButton = rootView.findViewById(R.id.layout_button);
		mMyAvatar = (RoundedImageView) rootView.findViewById(R.id.image_my_avatar);
		mMyName = (TextView) rootView.findViewById(R.id.text_my_name);
		mMyTitle = (TextView) rootView.findViewById(R.id.text_my_title);
		mMyTitleIcon = (ImageView) rootView.findViewById(R.id.image_my_title);
		mResult = (TextView) rootView.findViewById(R.id.text_result);
		mBestClimb = (TextView) rootView.findViewById(R.id.text_best_climb);
		mFloor = (TextView) rootView.findViewById(R.id.text_floor);
		mRank = (TextView) rootView.findViewById(R.id.text_rank);
		mReward = (TextView) rootView.findViewById(R.id.text_reward);
		mClimbAgainButton = (Button) rootView.findViewById(R.id.button_climb_again);
		mRankingButton = (Button) rootView.findViewById(R.id.button_ranking);
		
		mMyName.setText(MyProfile.getName());
		
		AppHelper.showImage(MyProfile.getAvatarUrl(), mMyAvatar);
		AppHelper.showTitle(MyProfile.getTitle(), mMyTitle, mMyTitleIcon);
		
		// Requires arguments set by the caller; a missing key reads as 0 through Bundle.getInt.
		floor = getArguments().getInt("key_climb_floor");
		bestClimb = getArguments().getInt("key_best_climb");
		reward = getArguments().getInt("key_climb_reward");
		rank = getArguments().getInt("key_climb_rank");
		
		int maxFloor;
		// Picks the larger of the two: floor 12 with bestClimb 9 shows 12 as best, while floor 5
		// with bestClimb 9 shows 9.
		if(bestClimb > floor){
			maxFloor = bestClimb;
		} else {
			maxFloor = floor;
		}
		mResult.setText("Tầng " + floor);
		mBestClimb.setText(String.valueOf(maxFloor));
		mFloor.setText("Tầng " + maxFloor);
		// A rank of -1 marks a player with no weekly rank, and a fixed unranked label is shown
		// instead of a number.
		if(rank != -1){
			mRank.setText("Hạng tuần này: " + rank);
		} else {
			mRank.setText("Chưa xếp hạng");
		}
		// The reward is always prefixed with "+", so a reward of 0 reads "+0".
		mReward.setText("+" + reward);
		
		mClimbAgainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.goToClimbTower(v.getContext());
			}
		});
		
		mRankingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.viewTowerRanking(v.getContext());
			}
		});
		
		mResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// The share message embeds the floor reached on this climb, not maxFloor.
				AppHelper.shareResultToSocialMedia(getActivity(),
						"Thách Đấu",
						"Chúc mừng " + MyProfile.getName() + " đã vượt qua tầng "
								+ floor
								+ " khi leo tháp trí tuệ. Chơi Thách Đấu ngay để thử thách trí tuệ của bạn.",
						"http://game.example/#/", "https://cdn.example/logo_512_fl.png");
			}
		});
		
		return rootView;
	}
	
	/**
	 * This and the lifecycle overrides below only call super and add no behaviour.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
