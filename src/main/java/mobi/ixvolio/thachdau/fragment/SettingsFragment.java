/*
 * Builds a settings screen that shows the player's avatar, shortened name, current title and
 * badge, four on/off switches, and buttons for an info dialog, feedback and logout. All wiring
 * happens in onCreateView: it looks up the views, attaches the listeners, and then sets each
 * switch from its stored value. Music and vibration live in the activity's private preferences and
 * are mirrored into static MyProfile flags. The game and chat notification flags live in a
 * separate package-named store. Both private helpers save the value and recolor the switch track,
 * and onResume refreshes the title and badge each time the screen returns.
 */
package mobi.ixvolio.thachdau.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;

import java.util.Date;
import java.util.List;

import mobi.ixvolio.thachdau.BaseActivity;
import mobi.ixvolio.thachdau.MainActivity;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.model.Feedback;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.NetworkUtils;

import org.jetbrains.annotations.NotNull;

public class SettingsFragment extends Fragment {

    /**
     * Package-named store holding only the two notification flags. They are read at startup and
     * written by updateSetting.
     */
    SharedPreferences prefs;
    /**
     * Activity-scoped store holding only the music and vibrate flags. They are read at startup and
     * written by updateActivitySetting.
     */
    SharedPreferences activityPrefs;
    private View rootView;
    private RoundedImageView mAvatarImage;
    private TextView mNameTextView;
    private TextView mTitleTextView;
    private Switch mMusicSwitch;
    private Switch mVibrateSwitch;
    private Switch mGameNotifySwitch;
    private Switch mChatNotifySwitch;
    private Button mLogoutButton;
    private Button mAboutButton;
    private Button mFeedBackButton;
    private ImageView mSetAchievementImage;

    /**
     * Keys are split between two stores: music and vibrate go only to activityPrefs, and game and
     * chat notify go only to prefs.
     */
    public static final String KEY_PREFS_SWITCH_MUSIC = "key_prefs_switch_music";
    public static final String KEY_PREFS_SWITCH_VIBRATE = "key_prefs_switch_vibrate";
    public static final String KEY_PREFS_SWITCH_GAME_NOTIFY = "key_prefs_switch_game_notify";
    public static final String KEY_PREFS_SWITCH_CHAT_NOTIFY = "key_prefs_switch_chat_notify";

    @NotNull
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The notification flags come from this package-named file, which is a different store
        // from activityPrefs, so the two pairs of switches never share a file.
        prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_MULTI_PROCESS);

        // getPreferences opens a file private to the hosting activity class, so these values
        // follow whichever activity hosts the fragment.
        activityPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        mAvatarImage = (RoundedImageView) rootView.findViewById(R.id.image_avatar);
        mNameTextView = (TextView) rootView.findViewById(R.id.text_name);
        mTitleTextView = (TextView) rootView.findViewById(R.id.text_title);
        mMusicSwitch = (Switch) rootView.findViewById(R.id.switch_music);
        mVibrateSwitch = (Switch) rootView.findViewById(R.id.switch_vibrate);
        mGameNotifySwitch = (Switch) rootView.findViewById(R.id.switch_notify_game);
        mChatNotifySwitch = (Switch) rootView.findViewById(R.id.switch_notify_chat);
        mLogoutButton = (Button) rootView.findViewById(R.id.button_logout);
        mAboutButton = (Button) rootView.findViewById(R.id.button_about);
        mFeedBackButton = (Button) rootView.findViewById(R.id.button_feedback);
        mSetAchievementImage = (ImageView) rootView.findViewById(R.id.image_achievement);

        mAboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a custom dialog built from the dialog_info layout rather than an
                // AlertDialog, so the layout controls all of its look.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_info);
                // Because the dialog is not cancelable, back and outside taps do nothing, and the
                // OK button below is the only way to close it.
                dialog.setCancelable(false);

                // The shared info layout has an image slot that this dialog does not use, so it is
                // hidden.
                dialog.findViewById(R.id.image).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.text))
                        .setText("Thách đấu phiên bản Beta\n" +
                                "Nhà phát hành: Publisher.example\n" +
                                "\n" +
                                "Thách Đấu - Game Thử thách Trí tuệ số 1 Việt Nam!\n" +
                                "Với giao diện đẹp mắt, tính năng hấp dẫn cùng vô số các chủ đề hấp dẫn, gần gũi với các sự kiện thực tế.\n" +
                                "Thách Đấu là nơi bạn thử thách kiến thức bản thân, so tài với hàng ngàn các đấu thủ trên khắp mọi miền Việt Nam.\n" +
                                "Hãy tới và cùng chúng tôi hòa mình vào các trận đấu trí 1-1 đặc sắc, gay cấn và bổ ích!\n" +
                                "Game đang trong giai đoạn thử nghiệm, chúng tôi mong nhận được sự góp ý của bạn.\n" +
                                "\n" +
                                "Bản quyền thuộc Publisher.example\n");

                Button closeButton = (Button) dialog.findViewById(R.id.button_ok);
                closeButton.setText("Ờ");

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });


        // With no title, a placeholder text is shown and the badge image is left as it is.
        // onResume repeats this check with a different placeholder and runs after this method, so
        // its text is the one that ends up visible.
        if(MyProfile.getTitle() == null){
            mTitleTextView.setText("Vô danh");
        }else {
            mTitleTextView.setText(MyProfile.getTitle().getTitle());
            AppHelper.showImage(MyProfile.getTitle().getBadgeURL(), mSetAchievementImage);
        }

        AppHelper.showImage(MyProfile.getAvatarUrl(), mAvatarImage);
        // The name is passed through AppHelper.convertToShortString with 12 as its length
        // argument.
        mNameTextView.setText(AppHelper.convertToShortString(MyProfile.getName(), 12));


        // Every flag defaults to true, so on a fresh install all four switches end up on.
        boolean switchMusic = activityPrefs.getBoolean(KEY_PREFS_SWITCH_MUSIC, true);
        boolean switchVibrate = activityPrefs.getBoolean(KEY_PREFS_SWITCH_VIBRATE, true);

        boolean switchChatNotify = prefs.getBoolean(KEY_PREFS_SWITCH_CHAT_NOTIFY, true);
        boolean switchGameNotify = prefs.getBoolean(KEY_PREFS_SWITCH_GAME_NOTIFY, true);

        mSetAchievementImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finished achievements are fetched again on each tap. The items array is
                // filled in the same order as the list, so the dialog's 'which' index maps
                // straight back to achievements.
                final List<Achievement> achievements = DataLoader.getUserFinishedAchievement(MyProfile.getId());
                String[] items = new String[achievements.size()];
                for (int i = 0; i < achievements.size(); i++) {
                    items[i] = achievements.get(i).getTitle();
                }
                // An empty list shows a toast instead of a dialog. For example, two finished
                // achievements give a two-row list, and tapping the second row selects
                // achievements.get(1).
                if(items.length > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Danh hiệu").setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            AppHelper.setCurrentTitle(achievements.get(which));
                            // The badge and text are updated here as well, so the screen matches
                            // the new title at once instead of waiting for the next onResume.
                            AppHelper.showImage(achievements.get(which).getBadgeURL(), mSetAchievementImage);
                            mTitleTextView.setText(achievements.get(which).getTitle());
                            Toast.makeText(getActivity(), "Danh hiệu đã được cập nhật", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Dialog dialog = builder.create();

                    dialog.show();
                }else{
                    Toast.makeText(getActivity(), "Bạn chưa có thành tựu nào!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // These listeners are attached before the setChecked calls further down. Restoring a
        // stored value that differs from the layout's starting state therefore runs them, which
        // rewrites the same value, recolors the track and, for music, starts or stops playback.
        mMusicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The host is cast to MainActivity, so this fragment must be hosted by
                // MainActivity or the cast throws.
                updateActivitySetting(KEY_PREFS_SWITCH_MUSIC, isChecked, mMusicSwitch);
                if(!isChecked){
                    // The flag is cleared before the music is stopped, and set only after the main
                    // music has been started.
                    MyProfile.isMusicOn = false;
                    ((MainActivity) getActivity()).stopMusic();
                }else{
                    ((MainActivity) getActivity()).startMainMusic();
                    MyProfile.isMusicOn = true;
                }
            }
        });

        mVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateActivitySetting(KEY_PREFS_SWITCH_VIBRATE, isChecked, mVibrateSwitch);
                // The vibrate state is mirrored into the static MyProfile.isVibrateOn for code
                // that reads it from there.
                MyProfile.isVibrateOn = isChecked;
            }
        });

        mGameNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The notification switches only save their flag and recolor the track; nothing
                // else is triggered here.
                updateSetting(KEY_PREFS_SWITCH_GAME_NOTIFY, isChecked, mGameNotifySwitch);
            }
        });

        mChatNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSetting(KEY_PREFS_SWITCH_CHAT_NOTIFY, isChecked, mChatNotifySwitch);
            }
        });

        // When a stored value already equals the switch's starting state, no listener fires, so
        // the track drawable stays as the layout set it.
        mMusicSwitch.setChecked(switchMusic);
        mVibrateSwitch.setChecked(switchVibrate);
        mGameNotifySwitch.setChecked(switchGameNotify);
        mChatNotifySwitch.setChecked(switchChatNotify);


        mFeedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle("Góp ý");
                alert.setMessage("Tin nhắn");

                // Set an EditText view to get user input
                final EditText input = new EditText(getActivity());
                alert.setView(input);

                alert.setPositiveButton("Gửi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is sent as typed. An empty message is not checked and goes out
                        // with empty content.
                        String value = input.getText().toString();

                        // Send to server...
                        Feedback feedback = new Feedback();
                        // The id joins the user id and the current epoch milliseconds. For
                        // example, user "42" at 1000 ms gives "game-42-1000".
                        feedback.setFeedBackId("game-" + MyProfile.getId() + "-" + (new Date()).getTime());
                        feedback.setTargetId("game");
                        feedback.setTargetType("game");
                        feedback.setUserId(MyProfile.getId());
                        feedback.setContent(value);
                        feedback.setCreatedDate(new Date());
                        NetworkUtils.sendFeedback(feedback);

                        // The toast appears as soon as sendFeedback returns; nothing here checks
                        // whether the send succeeded.
                        Toast.makeText(getActivity(), "Góp ý của bạn đã được gửi.", Toast.LENGTH_SHORT).show();
                    }
                });

                // The negative button does nothing beyond the dismissal that AlertDialog performs
                // on any button press.
                alert.setNegativeButton("Thôi bỏ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });

        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is cast to BaseActivity so its Google API client can be handed to the
                // logout routine.
                AppHelper.logout(getActivity(), ((BaseActivity) getActivity()).getGoogleApiClient());
            }
        });

        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateSetting(String key, boolean isChecked, Switch component) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(key, isChecked);
        editor.apply();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isChecked)
                component.setTrackDrawable(getResources().getDrawable(R.drawable.on_bg));
            else
                component.setTrackDrawable(getResources().getDrawable(R.drawable.off_bg));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateActivitySetting(String key, boolean isChecked, Switch component) {
        SharedPreferences.Editor editor = activityPrefs.edit();

        editor.putBoolean(key, isChecked);
        editor.apply();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isChecked)
                component.setTrackDrawable(getResources().getDrawable(R.drawable.on_bg));
            else
                component.setTrackDrawable(getResources().getDrawable(R.drawable.off_bg));
        }
    }

    @Override
    public void onResume() {
        // The title is re-read on every resume, so a title chosen elsewhere, for example through
        // AppHelper.setCurrentTitle, shows up when the user returns. A null title shows a
        // placeholder and leaves the badge unchanged.
        if(MyProfile.getTitle() == null){
            mTitleTextView.setText("(chưa có gì)");
        }else {
            mTitleTextView.setText(MyProfile.getTitle().getTitle());
            AppHelper.showImage(MyProfile.getTitle().getBadgeURL(), mSetAchievementImage);
        }
        super.onResume();
    }
}
