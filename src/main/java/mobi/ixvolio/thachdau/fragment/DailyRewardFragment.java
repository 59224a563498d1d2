/*
 * Shows the daily task list held in MyProfile, plus a button that opens the invite-friends screen.
 * On each resume it adds or removes a survey task at the head of the shared list to match
 * MyProfile.canDoSurvey. It then wraps that same list in a new DailyRewardAdapter, stores the
 * adapter in MyProfile, and sends a message with code 101 over the app session.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import mobi.ixvolio.thachdau.MyApplication;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.DailyRewardAdapter;
import mobi.ixvolio.thachdau.model.DailyTask;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.NetworkUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DailyRewardFragment extends Fragment {
    @Nullable
    private View rootView;
    
    private Button mInviteFriendButton;
    
    private MyApplication app;

    private ListView list;

    @NotNull
    public static DailyRewardFragment newInstance() {
        return new DailyRewardFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_reward, container, false);
        
        app = (MyApplication) getActivity().getApplication();
        
        list = (ListView) rootView.findViewById(R.id.list);

        mInviteFriendButton = (Button) rootView.findViewById(R.id.button_invite_friend);
        
        mInviteFriendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.goToInviteFriend(getActivity());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // the survey task is kept at the top of the list with id -1
        if (MyProfile.canDoSurvey) {
            // The survey task is added only when the list already has a task and its head is not
            // the survey, so repeated resumes never stack duplicates; an empty list gets no survey
            // task.
            if (MyProfile.dailyTasks.size() > 0 && MyProfile.dailyTasks.get(0).getId() != -1) {
                DailyTask surveyTask = new DailyTask();
                surveyTask.setId(-1);
                surveyTask.setReward(500);
                surveyTask.setDescription("Hoàn thành survey");
                surveyTask.setProgress(1);
                surveyTask.setMax(1);
                MyProfile.dailyTasks.add(0, surveyTask);
                Log.i("devlog", "add done");
            }
        } else {
            // Only a head task with id -1 is removed, so real tasks are never dropped here.
            if (MyProfile.dailyTasks.size() > 0 && MyProfile.dailyTasks.get(0).getId() == -1) {
                MyProfile.dailyTasks.remove(0);
            }
        }

        // Rebuilt on every resume so the list reflects the head change above; the static field is
        // replaced each time.
        MyProfile.dailyRewardAdapter = new DailyRewardAdapter(getActivity(), R.layout.fragment_daily_reward_item, R.id.item,
                MyProfile.dailyTasks);
        list.setAdapter(MyProfile.dailyRewardAdapter);
        
        // Sent after the adapter is attached, once per resume, with no payload.
        NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 101, null));

    }
}
