/*
 * Lists each coin pack from IabStandIn.coinPacks as a row labelled with its coin count, and a tap
 * passes that row's sku to billing.purchase with a listener. If the listener reports the pack as
 * paid, the coins are read again from the sku the listener returns and added to MyProfile.coin,
 * and the status line shows one message. Any other result shows the other message.
 */
package mobi.ixvolio.thachdau;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabStandIn;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.model.MyProfile;

/**
 * Buys coins with real money: lists the coin packs on sale and buys the one tapped.
 */
public class BillingActivity extends BaseActivity {

    /**
     * One purchase helper for the screen; the tap on every row goes through it.
     */
    private final IabStandIn billing = new IabStandIn();
    private TextView mStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        mStatusText = (TextView) findViewById(R.id.text_billing_status);

        // Final so the click listener can map a row position back to its sku. The names list is
        // built in the same order, so row i shows packs.get(i).
        final List<String> packs = IabStandIn.coinPacks();
        List<String> names = new ArrayList<>();
        for (String sku : packs) {
            names.add(getCoins(sku) + " vàng");
        }

        ListView list = (ListView) findViewById(R.id.list_coin_packs);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                billing.purchase(BillingActivity.this, packs.get(position), new IabStandIn.Listener() {
                    @Override
                    public void onResult(boolean paid, String sku) {
                        if (paid) {
                            // Credits the sku handed back in the result, not the tapped one, so
                            // the amount follows what the listener reports.
                            MyProfile.coin += getCoins(sku);
                            mStatusText.setText("Giao dịch thành công!");
                        } else {
                            mStatusText.setText("Giao dịch không thành công!");
                        }
                    }
                });
            }
        });
    }

    /**
     * The coins in a pack, the number its sku ends with ("coins_5000" holds 5000).
     */
    private static int getCoins(String sku) {
        // With no underscore, lastIndexOf gives -1 and the whole sku is parsed. A suffix that is
        // not digits throws NumberFormatException, either while the list is built or inside the
        // purchase result.
        return Integer.parseInt(sku.substring(sku.lastIndexOf('_') + 1));
    }
}
