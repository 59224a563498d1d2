/*
 * Lists daily tasks with a description, a progress count, a reward and one action button. The
 * button's state comes from comparing progress with max. Below max, the button does nothing. At
 * max, a task with id -1 sends message 117 and opens WebviewActivity, while any other task sends
 * message 103 with its id to claim the reward. Above max, the task is shown as already claimed.
 * Messages go through NetworkUtils on the session of the MyApplication instance taken in the
 * constructor.
 */
package mobi.ixvolio.thachdau.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.thachdau.MyApplication;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.WebviewActivity;
import mobi.ixvolio.thachdau.model.DailyTask;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.util.NetworkUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DailyRewardAdapter extends ArrayAdapter<DailyTask> {

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;
    private final MyApplication app;

    public DailyRewardAdapter(@NotNull Context context, int resource, int textViewResourceId, List<DailyTask> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
        // The context must be an Activity whose Application is MyApplication, or these casts throw
        // ClassCastException.
        app = (MyApplication) ((Activity) context).getApplication();
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        final DailyTask item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null);

            holder.description = (TextView) convertView.findViewById(R.id.text_description);
            holder.progress = (TextView) convertView.findViewById(R.id.text_progress);
            holder.reward = (TextView) convertView.findViewById(R.id.text_reward);
            holder.buttonOk = (Button) convertView.findViewById(R.id.button_ok);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.description.setText(item.getDescription());

        // The shown progress is capped at max: progress 3 and max 5 show "3/5", while progress 7
        // and max 5 show "5/5".
        if (item.getProgress() <= item.getMax()) {
            holder.progress.setText(item.getProgress() + "/" + item.getMax());
        } else {
            holder.progress.setText(item.getMax() + "/" + item.getMax());
        }
        holder.reward.setText(String.valueOf(item.getReward()));

        // The three branches cover every ordering of progress and max. Each one sets the listener,
        // background, text and colour, because a recycled button may carry another task's state.
        if (item.getProgress() < item.getMax()) {
            holder.buttonOk.setOnClickListener(null);
            holder.buttonOk.setBackgroundResource(R.drawable.textview_bg_rounded);
            holder.buttonOk.setText("Chưa đủ");
            holder.buttonOk.setTextColor(Color.parseColor("#7d5dbd"));
        } else if (item.getProgress() == item.getMax()) {
            holder.buttonOk.setBackgroundResource(R.drawable.button_normal_orange);
            holder.buttonOk.setTextColor(Color.WHITE);
            // Task id -1 takes this branch instead of the claim branch.
            if (item.getId() == -1) {
                holder.buttonOk.setText("Làm");
                holder.buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Message 117 goes with a null payload before the web view opens, and the
                        // static MyProfile.canDoSurvey flag is then cleared.
                        NetworkUtils.sendMessageToServer(app.getSession(),
                                new NetworkMessage((byte) 117, null));

                        final Intent intent = new Intent(v.getContext(), WebviewActivity.class);
                        v.getContext().startActivity(intent);
                        MyProfile.canDoSurvey = false;
                    }
                });
            } else {
                holder.buttonOk.setText("Nhận");
                // A final copy of the holder so the anonymous listener can capture it.
                final ViewHolder holder1 = holder;
                holder.buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The id is sent as text, so id 4 becomes "4". The button switches to the
                        // claimed look right away, without waiting for a reply, and its listener
                        // is cleared so a second tap sends nothing.
                        NetworkUtils.sendMessageToServer(app.getSession(),
                                new NetworkMessage((byte) 103, String.valueOf(item.getId())));
                        holder1.buttonOk.setOnClickListener(null);
                        holder1.buttonOk.setBackgroundResource(R.drawable.textview_bg_rounded);
                        holder1.buttonOk.setText("Nhận rồi");
                        holder1.buttonOk.setTextColor(Color.parseColor("#D55033"));
                    }
                });
            }
        } else if (item.getProgress() > item.getMax()) {
            // Progress past max is shown the same way as a task just claimed in the handler above,
            // with the same text and colour.
            holder.buttonOk.setOnClickListener(null);
            holder.buttonOk.setBackgroundResource(R.drawable.textview_bg_rounded);
            holder.buttonOk.setText("Nhận rồi");
            holder.buttonOk.setTextColor(Color.parseColor("#D55033"));
        }

        return convertView;
    }

    public static class ViewHolder {
        private TextView description;
        private TextView progress;
        private TextView reward;
        private Button buttonOk;

    }
}
