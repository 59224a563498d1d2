package mobi.ixvolio.thachdau.widget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.ixvolio.thachdau.MyApplication;

/**
 * A fragment that shows a progress spinner until its content is ready.
 * <p>
 * Subclasses inflate their layout in onCreateView and return super.onCreateView(), then in
 * onActivityCreated hand the layout to setContentView, set the empty text and call
 * setContentShown(false). Once the data is loaded they call setContentEmpty and
 * setContentShown(true). The views are built in code: a FrameLayout holding the content
 * container (content view and empty text) and the progress spinner.
 */
public class ProgressFragment extends Fragment {
    protected MyApplication app;

    private View mProgressView;
    private FrameLayout mContentContainer;
    private View mContentView;
    private TextView mEmptyView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());

        mContentContainer = new FrameLayout(inflater.getContext());
        mContentContainer.setVisibility(View.GONE);
        root.addView(mContentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mEmptyView = new TextView(inflater.getContext());
        mEmptyView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        mEmptyView.setPadding(padding, padding, padding, padding);
        mEmptyView.setVisibility(View.GONE);
        mContentContainer.addView(mEmptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProgressView = new ProgressBar(inflater.getContext());
        root.addView(mProgressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    /**
     * Puts the view in the content area, replacing the previous content view
     */
    public void setContentView(View view) {
        if (mContentView != null) {
            mContentContainer.removeView(mContentView);
        }
        mContentView = view;
        mContentContainer.addView(view, 0);
    }

    public void setEmptyText(int resId) {
        setEmptyText(getString(resId));
    }

    public void setEmptyText(CharSequence text) {
        mEmptyView.setText(text);
    }

    /**
     * The view that shows the empty text
     */
    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Shows the content area (true) or the progress spinner (false)
     */
    public void setContentShown(boolean shown) {
        mProgressView.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the empty text in place of the content view (true), or the content view (false)
     */
    public void setContentEmpty(boolean isEmpty) {
        if (mContentView != null) {
            mContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
