/*
 * Displays a weekly tower ranking list fetched from a web service. After the view is built, a
 * posted runnable calls obtainData, which sends a Volley JSON array request. Both the success and
 * error callbacks end in refreshData, which parses the stored JSON string into rows through
 * populateListView or shows the empty state. The raw response is kept in the json field, which
 * links the network callback to the parsing step.
 */
package mobi.ixvolio.thachdau.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.TowerRankingListAdapter;
import mobi.ixvolio.thachdau.model.TowerRanking;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TowerRankingFragment extends ProgressFragment{
	
	private ListView mList;
	private View rootView;
	private TextView mTextRefreshTime;
	@Nullable
	private ViewGroup _container;
	@Nullable
	private ListAdapter listAdapter = null;
	private String json;
	private Handler mHandler;
	@NotNull
	private Runnable mShowContentRunnable = new Runnable() {
		@Override
		public void run() {
			obtainData();
		}
	};
	@NotNull
	public static TowerRankingFragment newInstance() {
		return new TowerRankingFragment();
	}
	
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		_container = container;
		rootView = inflater.inflate(R.layout.fragment_tower_ranking,
				container, false);
		mList = (ListView) rootView.findViewById(R.id.list_topic_ranking);
		mTextRefreshTime = (TextView) rootView.findViewById(R.id.text_refresh_time);
		// Days left until the weekly ranking is reset
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_WEEK);
		int days = 7 - today;
		mTextRefreshTime.setText("Thời gian làm mới: " + days + " ngày");
		// The inflated rootView is not returned here; it is handed to the progress container later
		// through setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setContentView(rootView);
		setEmptyText(R.string.empty);
		// Hides the content until the request finishes, so the progress state shows first.
		setContentShown(false);
		
		mHandler = new Handler();
		mHandler.postDelayed(mShowContentRunnable, 0);
	}
	
	private void populateListView() {
		// Rows are built only when onCreateView received a non-null parent, because that parent
		// supplies the adapter's Context.
		if(_container != null){
			List<TowerRanking> list = new ArrayList<>();
			try {
				JSONArray arr = new JSONArray(json);
				for (int i = 0; i < arr.length(); i++) {
					TowerRanking tr = new TowerRanking();
					JSONObject obj = arr.getJSONObject(i);
					// Each item's "user" value is read as a string and parsed again; items whose
					// user is the literal string "null" are skipped.
					String strUser = obj.getString("user");
					if(!strUser.equals("null")){
						JSONObject objUser = new JSONObject(strUser);
						if(objUser!=null){
							User user = new User();
							String id = objUser.getString("userId");
							user.setId(id);
							user.setName(objUser.getString("userName"));
							user.setAvatarUrl(objUser.getString("avatarURL"));
							tr.setUser(user);
							tr.setRank(obj.getInt("rank"));
							tr.setScore(obj.getInt("score"));
							list.add(tr);
						}
					}
				}
			} catch (JSONException e) {
	
			}
			ListAdapter listAdapter = new TowerRankingListAdapter(
					_container.getContext(), R.layout.fragment_tower_ranking_item,
					R.id.item, list);
			mList.setAdapter(listAdapter);
		}
	}
	
	private void obtainData(){
		if(getActivity() != null){
			// Clears the old rows while a new request is in flight.
			mList.setAdapter(null);
			RequestQueue rq = app.getRequestQueue();
			String url = "http://quiz.example/quizup/v1.1/quizup-user/get-top-user-score-week?os=android&start=0&end=98";
			JsonArrayRequest jReq = new JsonArrayRequest(
					url, new Response.Listener<JSONArray>() {
	
						@Override
						public void onResponse(@NotNull JSONArray response) {
							json = response.toString();
							Log.i("devlog", "tower " + json);
							refreshData();
						}
	
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure json keeps its previous value: it is still null before
							// any success, which gives the empty state, and after a success it
							// holds the last response, which is shown again.
							refreshData();
						}
					});
	
			jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
			rq.add(jReq);
		}
	}
	private void refreshData(){
		// A non-null json means at least one response arrived, even if it parsed into zero rows.
		if(json!=null){
			populateListView();
			setContentEmpty(false);
			setContentShown(true);
		} else {
			setContentEmpty(true);
			setContentShown(true);
		}
	}
}
