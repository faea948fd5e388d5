/*
 * Fragment showing a pending-items list and two cards that open the flow-tracking and
 * processed-items screens. onAttach stores the context, which onViewCreated then uses to build
 * AffairAdapter and which the click handlers use to build their intents. Once the views are bound,
 * fetchAffairData posts a paging request to Urls.UnDealtUrl. Each lifecycle method also reports to
 * the instrumentation session.
 */
package com.minonix.iportal.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作fragment
 */
@NBSInstrumented
public class AffairFragment extends Fragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    /**
     * Set in onAttach, which runs before onViewCreated, so the adapter and intents always get a
     * non-null context.
     */
    private Context mCtx;
    private ListView mUnDealtLv;
    private AffairAdapter adapter;
    private CardView mProcessedCv;
    private CardView mFlowPathCv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end instrumentation calls bracket the inflate so that view creation is
        // timed.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.minonix.iportal.remind.AffairFragment", container);
        View view = inflater.inflate(R.layout.fragment_affair, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.minonix.iportal.remind.AffairFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnDealtLv = (ListView) view.findViewById(R.id.undealt_list);
        adapter = new AffairAdapter(mCtx);
        mUnDealtLv.setAdapter(adapter);

        mProcessedCv = (CardView) view.findViewById(R.id.processed_cv);
        mFlowPathCv = (CardView) view.findViewById(R.id.flow_path_cv);
        mProcessedCv.setOnClickListener(this);
        mFlowPathCv.setOnClickListener(this);
        // Called only after the list and cards are bound, so a response never arrives before the
        // views exist.
        fetchAffairData();
    }

    private void fetchAffairData() {
        String apiUrl = Urls.UnDealtUrl;
        WorkCountRequest mcq = new WorkCountRequest("0", "30", "1");
        RequestParams requestParams = new RequestParams();
        // The WorkCountRequest object is sent as the "pagecond" form parameter.
        requestParams.put("pagecond", mcq);

        // The post runs asynchronously, so its handlers may run after the fragment has left the
        // screen.
        SeuHttpClient.getClient().post(apiUrl, requestParams, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures are only passed on to the base handler.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // A response without a "result" key throws JSONException, which is caught and
                    // printed.
                    try {
                        response.getString("result").equals("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the two cards registered in onViewCreated use this listener, so the id picks one of
        // them.
        int id = v.getId();
        switch (id) {
            case R.id.flow_path_cv:
                toFlowPathActivity();
                break;
            case R.id.processed_cv:
                toProcessedActivity();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void toFlowPathActivity() {
        // Built from the attached context, so this needs the fragment to be attached when the card
        // is clicked.
        Intent intent = new Intent(mCtx, FlowPathActivity.class);
        startActivity(intent);
    }

    private void toProcessedActivity() {
        Intent intent = new Intent(mCtx, ProcessedActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and fragmentOnCreateEnd closes it after.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports whether the fragment was visible when it paused.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.minonix.iportal.remind.AffairFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.minonix.iportal.remind.AffairFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.remind.AffairFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.remind.AffairFragment");
    }
}
