/*
 * Shows one tab's title in the fr_simple_card layout: getInstance stores the title both in the
 * field and in the arguments, onCreate reads it back from the arguments, and onCreateView puts it
 * into the card's text view. The other lifecycle overrides wrap the framework calls with NBS
 * monitoring calls.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;

/**
 * The title is also kept in the arguments, so a framework-recreated instance still shows its
 * title.
 */
@SuppressLint("ValidFragment")
@NBSInstrumented
public class SimpleCardFragment extends Fragment {
	
	public NBSTraceUnit _nbs_trace;
	/**
	 * Read by onCreateView; onCreate overwrites it from the arguments whenever arguments exist.
	 */
	private String mTitle;
	
	// 确保fragment使用该方法创建
	public static SimpleCardFragment getInstance(String title) {
		SimpleCardFragment sf = new SimpleCardFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		sf.setArguments(args);
		sf.mTitle = title;
		return sf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
		super.onCreate(savedInstanceState);
		// Without arguments mTitle keeps its current value, which is null for an instance made by
		// the bare constructor.
		Bundle args = getArguments();
		if (args != null) {
			mTitle = args.getString("title");
		}
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.minonix.iportal.app.SimpleCardFragment",container);
		// Inflated with a null parent, so the view is not attached here and no layout parameters
		// are generated from container for the layout's root.
		View v = inflater.inflate(R.layout.fr_simple_card, null);
		TextView titleTv = (TextView) v.findViewById(R.id.card_title_tv);
		titleTv.setText(mTitle);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.minonix.iportal.app.SimpleCardFragment");
		return v;
	}

    @Override
    public void onPause() {
        // The visibility flag passed to the monitor is read before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.minonix.iportal.app.SimpleCardFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.minonix.iportal.app.SimpleCardFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.app.SimpleCardFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.app.SimpleCardFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
