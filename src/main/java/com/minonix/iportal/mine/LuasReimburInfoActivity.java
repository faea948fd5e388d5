/*
 * Shows the college reimbursement info screen, made of four title and value text pairs, and after
 * layout sets each title's vertical gravity from the line count of its value. onCreate calls
 * super.onCreate, looks up the eight text views, and registers four global layout listeners, one
 * per pair, all through the bank view's tree observer. The other lifecycle overrides wrap their
 * base calls in the monitoring agent's begin and end hooks.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;

@NBSInstrumented
public class LuasReimburInfoActivity extends SudyActivity{

    public NBSTraceUnit _nbs_trace;
    /**
     * Each value view pairs with the title beside it (bank with title_bank, code with title_code,
     * and the address and account pairs on the next line the same way), and a title's gravity is
     * set from its own value's line count.
     */
    private TextView mBank, mTitleBank, mTitleCode, mCode;
    private TextView mTitleAddress, mAddress, mTitleAccount, mAccount;//准备处理银行换行时，四个标题文字居上居中的处理

    @Override
    protected void setRootView() {
        super.setRootView();
        // Supplies the layout whose ids onCreate looks up; findViewById returns null for any id
        // that layout lacks.
        setContentView(R.layout.activity_luas_reimbur_info_actiity);
    }

    @Override
    protected void initWidght() {
        super.initWidght();

        setTitleName("学院报销信息");
        setTitleBack(true, R.drawable.nav_back_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base setup falls inside the span that
        // activityCreateEndIns closes.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);


        // Lookups come after super.onCreate, which must already have set the content view, or
        // every cast below receives null.
        mBank = (TextView)findViewById(R.id.bank);
        mTitleBank = (TextView)findViewById(R.id.title_bank);
        mTitleCode = (TextView)findViewById(R.id.title_code);
        mCode = (TextView)findViewById(R.id.code);
        mTitleAddress = (TextView)findViewById(R.id.title_address);
        mAddress = (TextView)findViewById(R.id.address);
        mTitleAccount = (TextView)findViewById(R.id.title_account);
        mAccount = (TextView)findViewById(R.id.account);

        // The listeners wait for a global layout because getLineCount reports 0 until a TextView
        // has been laid out.
        ViewTreeObserver vto = mBank.getViewTreeObserver();
        ViewTreeObserver vto2 = mBank.getViewTreeObserver();
        ViewTreeObserver vto3 = mBank.getViewTreeObserver();
        ViewTreeObserver vto4 = mBank.getViewTreeObserver();


        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the check runs once rather
                // than on every later layout pass.
                mBank.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: a bank name that wraps to two lines gives a count of 2, so the else
                // branch pins its title to the top, while a single line keeps the title centred
                // beside it.
                if(mBank.getLineCount()==1){
                    mTitleBank.setGravity(Gravity.CENTER_VERTICAL);
                }
                else{
                    mTitleBank.setGravity(Gravity.TOP);
                }
            }
        });

        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Same rule for the code pair: exactly one line centres the title, and any other
                // count aligns it to the top.
                if(mCode.getLineCount()==1){
                    mTitleCode.setGravity(Gravity.CENTER_VERTICAL);
                }
                else{
                    mTitleCode.setGravity(Gravity.TOP);
                }
            }
        });

        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAddress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Same one-line test for the address pair.
                if(mAddress.getLineCount()==1){
                    mTitleAddress.setGravity(Gravity.CENTER_VERTICAL);
                }
                else{
                    mTitleAddress.setGravity(Gravity.TOP);
                }
            }
        });

        vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAccount.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Same one-line test for the account pair.
                if(mAccount.getLineCount()==1){
                    mTitleAccount.setGravity(Gravity.CENTER_VERTICAL);
                }
                else{
                    mTitleAccount.setGravity(Gravity.TOP);
                }
            }
        });

        // Closes the creation trace; as the last statement it keeps the listener setup inside the
        // measured span.
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Adds nothing to the base key handling; every key goes straight to SudyActivity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart and resume overrides bracket their super call with begin and end hooks, so
        // the time spent in the base class is what gets measured.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start is reported to the application state monitor before the base call; the matching
        // stop report is in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
