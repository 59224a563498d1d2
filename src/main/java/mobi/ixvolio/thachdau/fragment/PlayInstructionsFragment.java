/*
 * Shows the play instructions and offers two buttons: one opens the tower ranking and the other
 * starts the tower climb, both through AppHelper.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Hiển thị hướng dẫn chơi
 */
public class PlayInstructionsFragment extends Fragment {
    private Button mStartButton;
    private Button mRankingButton;
    private View rootView;
    /**
     * Tạo lớp
     */
    @NotNull
    public static PlayInstructionsFragment newInstance() {
        PlayInstructionsFragment f = new PlayInstructionsFragment();
        return f;
    }

    @Nullable
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nạp dữ liệu view
		rootView = inflater.inflate(R.layout.activity_play_instructions, container, false);
		
		// Ánh xạ dữ liệu view
		mStartButton = (Button) rootView.findViewById(R.id.button_start);
		mRankingButton = (Button) rootView.findViewById(R.id.button_ranking);

        // Each click uses the clicked view's own context to open the next screen, so it does not
        // depend on getActivity.
        mRankingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppHelper.viewTowerRanking(view.getContext());
            }
        });

        // The start button leads to the tower climb; this fragment keeps no state of its own.
        mStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppHelper.goToClimbTower(view.getContext());
            }
        });

		return rootView;
	}

}
