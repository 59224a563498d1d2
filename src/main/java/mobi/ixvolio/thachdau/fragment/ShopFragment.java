/*
 * Shows a shop screen with a button that opens BillingActivity and a list of items backed by
 * MyProfile.listItems. The list adapter is kept in the static MyProfile.itemsAdapter so other code
 * can reach it, and each call to onCreateView replaces it with a new one. The host must be
 * MainActivity because its tracker is passed to the adapter.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import mobi.ixvolio.thachdau.BillingActivity;
import mobi.ixvolio.thachdau.MainActivity;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.ItemsAdapter;
import mobi.ixvolio.thachdau.model.MyProfile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShopFragment extends Fragment {

    private Button mCoinShopButton;
    private ListView list;

    @Nullable
    private View rootView;

    @NotNull
    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_shop, container, false);

        mCoinShopButton = (Button) rootView.findViewById(R.id.button_coin_shop);
        mCoinShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BillingActivity.class);
                startActivity(i);
            }
        });

        list = (ListView) rootView.findViewById(R.id.list);

        // A new adapter overwrites the shared MyProfile.itemsAdapter every time the view is
        // created. It gets the row layout, the id of the item view inside each row, the shared
        // item list and MainActivity's tracker.
        MyProfile.itemsAdapter = new ItemsAdapter(
                getActivity(),
                R.layout.fragment_shop_item,
                R.id.item,
                MyProfile.listItems, ((MainActivity) getActivity()).getTracker());

        list.setAdapter(MyProfile.itemsAdapter);

        return rootView;
    }
}
