/*
 * Renders each Item as a shop row with its icon, its description, its quantity over its maximum
 * and a fixed price, and lets the user buy a refill after a confirmation dialog. getView inflates
 * a row only when no recycled view is given, and keeps the child views in a ViewHolder stored as
 * the row's tag. Tapping the buy button builds a dialog. Confirming sends a NetworkMessage with
 * code 61 and the row position over the application's session, logs an analytics event through the
 * Tracker, and closes the dialog.
 */
package mobi.ixvolio.thachdau.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.List;

import mobi.ixvolio.thachdau.MyApplication;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Item;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.NetworkUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemsAdapter extends ArrayAdapter<Item> {
    @NotNull
    private final LayoutInflater inflater;
    /**
     * Layout id inflated for each new row; the text view id is only handed on to ArrayAdapter.
     */
    private final int resource;
    private MyApplication app;
    private Tracker tracker;

    public ItemsAdapter(@NotNull Context context, int resource, int textViewResourceId, List<Item> objects, Tracker tracker) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.tracker = tracker;
        // The context must be an Activity, or this cast throws ClassCastException; app supplies
        // the session used when a purchase is confirmed.
        app = (MyApplication) ((Activity) context).getApplication();
    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Item item = getItem(position);

        // A null convertView means there is no row to recycle, so the children are looked up once
        // here and read back from the tag on later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout_ attributes are not resolved
            // against the list.
            convertView = inflater.inflate(resource, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.description = (TextView) convertView.findViewById(R.id.text_description);
            holder.quantity = (TextView) convertView.findViewById(R.id.text_quantity);
            holder.buttonBuy = (Button) convertView.findViewById(R.id.button_buy);
            holder.price = (TextView) convertView.findViewById(R.id.text_price);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(item.getIcon());
        holder.description.setText(item.getDescription());
        // For example, quantity 3 and max 5 show as "3/5".
        holder.quantity.setText(item.getQuantity() + "/" + item.getMax());
        holder.price.setText("500");

        // The listener is replaced on every bind, so a recycled button acts on the current
        // position and item, not the ones it was first bound to.
        holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getContext() != null) {
                    // The dialog borrows the dialog_disconnect layout, and its text and button
                    // labels are overwritten below.
                    final Dialog dialog = new Dialog(view.getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // A transparent window background leaves only the layout's own drawable
                    // visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_disconnect);

                    TextView text = (TextView)dialog.findViewById(R.id.text);
                    text.setText("Hồi đầy với giá 500 vàng?");

                    Button btnOk = (Button) dialog.findViewById(R.id.button_ok);
                    btnOk.setText("Chuẩn luôn");
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The payload is the row position as a decimal string, for example "2"
                            // for the third row, so the item is identified only by its place in
                            // this adapter's list.
                            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 61, String.valueOf(position)));
                            AppHelper.sendTrackingEvent(tracker, "Fill Energy", "item_" + item.getDescription());
                            dialog.dismiss();
                        }
                    });

                    Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
                    btnCancel.setText("Không, nhầm");
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one row so getView skips findViewById on reuse.
     */
    public static class ViewHolder {
        private ImageView icon;
        private TextView description;
        private TextView quantity;
        private Button buttonBuy;
        private TextView price;
    }
}
