/*
 * Runs a voice search screen. It starts a speech recognizer as soon as it opens and shows the
 * exchange as chat rows in a RecyclerView. The final spoken phrase is sent to keyword searches for
 * articles and apps, and also for contacts when a user is logged in and the client type is not
 * suda. Recognizer callbacks arrive through a Handler into handleMsg, which advances the integer
 * status used by the start/stop/cancel toggle and adds or edits DialogBean rows. Each search's
 * onFinish sets its loaded flag and calls isAllloaded, which waits for every required search and
 * then either shows a no-result row or opens BaiduVoiceSearchResultActivity; when permission is
 * granted, the recognizer and the chat view are rebuilt.
 */
package com.minonix.iportal.pronunciation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.search.SearchSimpleUser;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义对话框UI的语音识别页面
 */
@NBSInstrumented
public class BaiduVoiceCustomActivity extends SudyActivity implements IStatus {
    private static final String TAG = "ActivityRecog";

    public NBSTraceUnit _nbs_trace;

    private String notAllowPemissons = "Audio_Phone";//不允许麦克风、手机权限
    /**
     * Permissions checked by checkPermissions; only the ones not yet granted are requested, under
     * request code 1000.
     */
    private String[] DANGEROUS_PERMISSIONS = {

            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Receives status messages from CustomeMessageStatusRecogListener and passes each one to
     * handleMsg. initRecog hands this field to the listener, so it must be assigned before
     * initRecog runs.
     */
    protected Handler handler;
    protected CommonRecogParams apiParams;
    /**
     * 控制UI按钮的样式
     */
    protected int status;

    /**
     * When true, initRecog loads the offline engine and start() passes the flag on to AutoCheck.
     */
    protected boolean enableOffline = false; // 测试离线命令词，需要改成true

    /**
     * Microphone button. A tap runs the startVoice toggle, and handleMsg switches its animation to
     * bd_voice on "readied" and back to voice on "free".
     */
    private GifMovieView startVoiceIv;
    /**
     * Handles of the latest search requests, kept so onBackPressed can cancel them.
     */
    private RequestHandle searchAppHandler;
    private RequestHandle searchArtHandler;
    private RequestHandle searchConHandler;
    /**
     * startPlayer sounds when the recognizer reports "readied"; searchOkPlayer sounds when a
     * search returns something to show.
     */
    private MediaPlayer startPlayer;
    private MediaPlayer searchOkPlayer;
    
    private DialogAdapter adapter;
    /**
     * Chat rows behind the adapter, changed by handleMsg and isAllloaded. The adapter holds this
     * list, so replacing the list also needs a new DialogAdapter, as onRequestPermissionsResult
     * does.
     */
    private List<DialogBean> dialogBeans;
    private RecyclerView dialogRecyclerview;
    /**
     * Current user's id as a string. searchAllData sets it before searchContact runs, and the
     * contact parser leaves out the entry with this id.
     */
    private String myId;
    /**
     * "Searching" row added when a final phrase arrives and removed by isAllloaded once the
     * searches are done.
     */
    private DialogBean dialoSearchingBean;
    /**
     * Phrase last sent to the searches, passed to the result screen under the extra "key".
     */
    private String nextActivityKey;
    /**
     * Row for the user's speech. It is created on "readied", and later messages fill in its text.
     */
    private DialogBean dialogUserBean;
    
    
    /**
     * Result lists filled by the three searches and passed to the result screen as Serializable
     * extras.
     */
    private List<SearchSimpleUser> searchUsers = new ArrayList<SearchSimpleUser>();
    private List<Article> dataList = new ArrayList<Article>();
    private List<CacheApp> appRecyData = new ArrayList<CacheApp>();
    
    /**
     * Completion flags, each set in its request's onFinish. isAllloaded resets them to false after
     * it acts, so the next phrase starts from a clean state.
     */
    private boolean loaded_con = false;
	private boolean loaded_art = false;
	private boolean loaded_app = false;
	
	/**
	 * Article page requested. Nothing in this class changes it, so every search asks for page 1.
	 */
	private long pageIndex = 1;

    private boolean isAllowPermissions = false;
    /**
     * Preference keys. "AUDIO" records whether the last permission request was granted;
     * AlertAudioPermissions records that the explanation dialog was confirmed.
     */
    private String notAllowAudioPemissons = "AUDIO";
    private String AlertAudioPermissions = "AlertAudioPermissions";

    @Override
    protected void onCreate(Bundle arg0) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(arg0);
        setContentView(R.layout.activity_baidu_voice_custom);
        boolean audioPemissons = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(notAllowAudioPemissons);
        boolean alertPemissons = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(AlertAudioPermissions);

        // The seu client type skips the whole permission flow. For other types, the explanation
        // dialog is shown only while both keys read false; once either is true, the code goes
        // straight to the permission check.
        if (Urls.TargetType != ConfigConstant.ClientType_seu){
            if (!audioPemissons && !alertPemissons){
                showLocationDialog();
            }else {
                checkPermissions();
            }
        }
        // Created before initRecog, because the recognizer listener captures this handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);

            }

        };

        // initRecog sets status to 2, so the startVoice call at the end of onCreate starts
        // listening.
        initRecog();
        
        startPlayer = MediaPlayer.create(this, R.raw.voice_start);
        searchOkPlayer = MediaPlayer.create(this, R.raw.search_ok);
        dialogBeans = new ArrayList<DialogBean>();
        startVoiceIv = (GifMovieView)findViewById(R.id.start_voice);
        
        findViewById(R.id.close_voice).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        dialogRecyclerview = (RecyclerView)findViewById(R.id.dialog_list);
        dialogRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DialogAdapter(this,dialogBeans);
        dialogRecyclerview.setAdapter(adapter);
        
        
		startVoiceIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startVoice();
			}
		});

        // Adds the opening tip row, then calls startVoice with status 2. This calls start() and
        // moves status to 8001, so recognition begins without a tap.
        DialogBean bean = new DialogBean("admin_tips", "");
        dialogBeans.add(bean);
        startVoice();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @SuppressLint("InflateParams")
    private void showLocationDialog() {
        // Confirming persists AlertAudioPermissions and then asks for permissions; refusing closes
        // the screen.
        AlertDialogUtil.dialog(activity,new AlertDialogConfirmListener(){

            @Override
            public void onConfirm() {
                PreferenceUtil.getInstance(activity).savePersistSys(AlertAudioPermissions,true);
                checkPermissions();

            }

            @Override
            public void onCancel() {
                super.onCancel();
                finish();
            }

        }
                ,false,false,"申请录音、手机权限用于应用中识别语音及播放语音功能","权限申请说明","允许","不允许");

    }

    /**
     * Tap toggle driven by status. From 2 it starts and moves to 8001. From 8001, or from any of 3
     * to 6 reported by the recognizer, it stops and moves to 10. From 10 it cancels and returns to
     * 2. Any other value does nothing. Example: the screen opens (2→8001), tap (→10), tap (→2),
     * and a further tap starts listening again.
     */
    private void startVoice() {
        switch (status) {
            case 2: // 初始状态
                start();
                status = 8001;
                
                break;
            case 8001: // 调用本类的start方法后，即输入起始方法后，等待中
                stop();
                status = 10;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                stop();
                status = 10;
                break;
            case 10:
                cancel();
                status = 2;
                break;
            default:
                break;
        }
    }

    /**
     * @param msg
     */
    protected void handleMsg(Message msg) {
        // Every message must carry a non-null String in obj, because it is cast and then compared
        // with equals.
        String message = (String) msg.obj;
        // Only what values 2 to 6 overwrite status and refresh the button. Other codes leave the
        // value set by startVoice.
        switch (msg.what) { // 处理MessageStatusRecognitionListener中的状态回调
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                status = msg.what;
                updateBtnTextByStatus();
                break;
            default:
                break;
        }
        
        // Recognizer is ready: adds an empty user row, switches to the listening animation and
        // plays the start sound.
        if(message.equals("readied") ){
        	dialogUserBean = new DialogBean("user", "");
        	dialogBeans.add(dialogUserBean);
        	startVoiceIv.setMovieResource(R.drawable.bd_voice);
        	startPlayer.start();
        }else if(message.equals("error") ){
        	DialogBean bean = new DialogBean("admin_no_voice", "");
        	dialogBeans.add(bean);	
        	dialogBeans.remove(dialogUserBean);
        	if(SeuMobileAppliaction.mSpeechSynthesizer == null) return;
			SeuMobileAppliaction.mSpeechSynthesizer.speak("你好像没有说话");
        }
        else if(message.equals("stoped") ){
        	
        }else if(message.equals("speaking") ){
        	
        }else if(message.equals("free") ){
        	// Recognizer is idle again, so the button goes back to the idle animation.
        	startVoiceIv.setMovieResource(R.drawable.voice);
        }else if(message.equals("current_over") ){
        	
        }
        else if(message.startsWith("message") ){//最终识别结果
        	// Drops the seven-character prefix "message"; for example "messagelibrary hours"
        	// becomes "library hours".
        	String finalResult = message.substring(7);
        	// This branch and the next write into dialogUserBean, so they depend on an earlier
        	// "readied" message having created it.
        	dialogUserBean.setDialoginfo(finalResult);
        }else{//语音识别处理 进行结果跳转
        	// Any other text is taken as the final phrase. It fills the user row, adds the
        	// searching row, remembers the phrase as the key and starts the searches.
        	dialogUserBean.setDialoginfo(message);
        	dialoSearchingBean = new DialogBean("admin_voice_searching", "");
        	dialogBeans.add(dialoSearchingBean);
        	nextActivityKey = message;
        	searchAllData(message);
        }	
        
        // Runs once after every branch except the early return, so all row changes above are
        // scrolled to and redrawn here.
        if( dialogBeans.size() != 0 )
        	dialogRecyclerview.smoothScrollToPosition(dialogBeans.size());
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Contacts are searched only when a user is logged in and the client type is not suda.
     * isAllloaded uses the same test to decide whether to wait for loaded_con, so the two
     * conditions must change together.
     */
    private void searchAllData(String key){
   	 //联系人
    	if(SeuMobileUtil.getCurrentUser() != null){
    		User user = SeuMobileUtil.getCurrentUser(); 
    		if(user == null){
    			finish();
    			return ;
    		}
    		myId = String.valueOf(user.getId());
    		// 该版本不搜索联系人
    		if(Urls.TargetType != ConfigConstant.ClientType_suda){
    			searchContact(key);
    		}
    	}
		//文章
		searchArticle(key);
		//应用
		searchApp(key);
    	
    }
    
    /**
     * Logged-in users query Query_Apps_Like_URL with login required; anonymous users query the
     * anonymous URL.
     */
    private void searchApp(String key){
    	String url ;
    	final RequestParams params = new RequestParams();
    	if(SeuMobileUtil.getCurrentUser() != null)
    	{
    		url = Urls.Query_Apps_Like_URL;
    		params.setNeedLogin(true);
    	}else{
    		url = Urls.Query_Apps_Like_Anony_URL;
    		params.setNeedLogin(false);
    	}
    	params.put("name", key);
    	searchAppHandler = SeuHttpClient.getClient().post(url,params, new SudyJsonHttpResponseHandler(){


            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                JSONObject json = response;
                if (json != null) {
                    try {
                        String result = json.getString("result");
                        if (result.equals("1")) {
                            JSONArray dataArray = json.getJSONArray("data");
                            List<CacheApp> tmpApps = new ArrayList<CacheApp>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject app = dataArray.getJSONObject(i);
                                CacheApp an = JSONObjectUtil.analysisCacheApp(app);
                                boolean canEnter = app.getBoolean("canEnter");
                                // Keeps only apps whose canEnter is true. A missing canEnter
                                // throws JSONException, which ends the parse before the clear
                                // below, so the earlier list stays.
                                if (canEnter)
                                    tmpApps.add(an);
                            }
                            // The list is replaced only when result is "1". On another result, a
                            // parse error or an HTTP failure, the previous search's entries stay
                            // in place.
                            appRecyData.clear();
                            if (tmpApps.size() > 0) {
                                appRecyData.addAll(tmpApps);
                            }
                        } else {
                            String reason = json.getString("reason");
                            SeuLogUtil.error(TAG, reason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
            	// In android-async-http, onFinish runs after both success and failure, so the flag
            	// is set whatever the outcome.
            	loaded_app = true;
            	isAllloaded();
                super.onFinish();
            }

        });
    }
    
    private void searchArticle(String keyword) {
		String url = Urls.SEARCH_ARTICLE_URL;
		final RequestParams params = new RequestParams();
		// Sends the page index, the page size from SettingManager and the keyword.
		params.put("pageIndex", pageIndex);
		params.put("rowCount", SettingManager.rowCount);
		params.put("keyword", keyword);

		searchArtHandler = SeuHttpClient.getClient().post(url,params, new SudyJsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                JSONObject json = response;
                if (json != null) {
                    try {
                        String result = json.getString("result");
                        if (result.equals("1")) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray articleArray = data.getJSONArray("articles");
                            List<Article> articlesTmp = new ArrayList<Article>();
                            for (int i = 0; i < articleArray.length(); i++) {
                                Article article = new Article();
                                JSONObject a = articleArray.getJSONObject(i);
                                // id, publishTimestamp and rowId arrive as strings and are
                                // converted with Long.parseLong.
                                article.setId(Long.parseLong(a.getString("id")));
                                article.setArticleUrl(a.getString("articleUrl"));
                                article.setFrom(a.getString("from"));
                                article.setIconUrls(a.getString("iconUrls"));
                                String title = a.getString("title");
                                article.setKeyword(a.getString("keyword"));
                                article.setTitle(new SeuMobileUtil().escapeCharacter(title));
                                article.setPublishTimestamp(Long.parseLong(a.getString("publishTimestamp")));
                                article.setRowId(Long.parseLong(a.getString("rowId")));
                                // commentState and isNeedConfirm are optional and default to 0.
                                // dateFormat defaults to "yyyy-MM-dd HH:mm".
                                article.setCommentState(a.has("commentState") ? a.getInt("commentState") : 0);
                                article.setCommentNeedConfirm(a.has("isNeedConfirm") ? a.getInt("isNeedConfirm") : 0);
                                if (a.has("dateFormat")) {
                                    article.setDateFormat(a.getString("dateFormat"));
                                } else {
                                    article.setDateFormat("yyyy-MM-dd HH:mm");
                                }
                                // iconUrls holds a JSON array as text, and each element is added
                                // to the article's icon list. A malformed value is caught here, so
                                // the article is still kept without icons.
                                String iconJson = article.getIconUrls();
                                try {
                                    JSONArray tmp = new JSONArray(iconJson);
                                    for (int j = 0; j < tmp.length(); j++) {
                                        article.getIconUrlList().add(tmp.get(j).toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                                articlesTmp.add(article);
                            }
                            // As with apps, the list is replaced only when result is "1".
                            dataList.clear();
                            dataList.addAll(articlesTmp);
                        } else {
                            String reason = json.getString("reason");
                            SeuLogUtil.error(TAG, reason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
            	// Marks articles done, whether or not the request succeeded.
            	loaded_art = true;
            	isAllloaded();
                super.onFinish();
            }

        });
	}
    
    private void searchContact(String key){
    	RequestParams params = new RequestParams();
    	params.put("keyword", key);
    	params.setNeedLogin(true);
    	searchConHandler = SeuHttpClient.getClient().post(Urls.RemoteContactSearch, params, new SudyJsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                JSONObject json = response;
                if (json != null) {
                    try {
                        String result = json.getString("result");
                        if (result.equals("1")) {
                            // Unlike the app and article lists, this one is cleared before
                            // parsing, so a JSONException in the loop leaves it empty.
                            searchUsers.clear();
                            JSONArray dataArray = json.getJSONArray("data");
                            if (dataArray != null) {
                                List<SearchSimpleUser> userList = new ArrayList<SearchSimpleUser>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    String uid = obj.getString("uid");
                                    String uname = obj.getString("uname");
                                    String oname = obj.getString("oname");
                                    SearchSimpleUser ssu = new SearchSimpleUser();
                                    ssu.userId = uid;
                                    // Leaves out the current user's own entry by comparing uid
                                    // with myId.
                                    if(!ssu.userId.equals(myId)){
                                    	ssu.userName = uname;
                                        ssu.deptName = oname;
                                        userList.add(ssu);
                                    }
                                }
                                searchUsers.addAll(userList);
                            }

                        } else {
                            String msg = json.getString("reason");
                            SeuLogUtil.error(TAG, msg);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
            	// Marks contacts done, whether or not the request succeeded.
            	loaded_con = true;
            	isAllloaded();
                super.onFinish();
            }

        });
	}
    
    /**
     * Waits for all searches and is called from every onFinish. Logged in and not suda: all three
     * flags must be true. For example, app then article finishing does nothing, and contact
     * finishing last triggers the result. Otherwise only the app and article flags are needed.
     */
    private void isAllloaded(){
    	 
    	if(SeuMobileUtil.getCurrentUser() != null && Urls.TargetType != ConfigConstant.ClientType_suda){
    		if(loaded_app && loaded_art && loaded_con)
    		{
    			// The searching row is removed before either outcome is shown.
    			if(dialoSearchingBean != null){
    				dialogBeans.remove(dialoSearchingBean);
    				adapter.notifyDataSetChanged();
    			}
    			// With no contacts, articles or apps, shows a failure row and speaks an apology
    			// instead of opening the result screen.
    			if(searchUsers.size() == 0 && dataList.size() == 0 && appRecyData.size() == 0){
    				//提示无结果
    				DialogBean bean = new DialogBean("admin_faile", "");
    	        	dialogBeans.add(bean);	
    	        	adapter.notifyDataSetChanged();
    	        	if(SeuMobileAppliaction.mSpeechSynthesizer != null)
    	        		SeuMobileAppliaction.mSpeechSynthesizer.speak("抱歉，搜不到结果");
    			}else{
    				// Plays the found sound and opens the result screen with the three lists and
    				// the spoken key.
    				searchOkPlayer.start();
    		    	//进行跳转
    				Intent intent = new Intent(this, BaiduVoiceSearchResultActivity.class);
    				intent.putExtra("contact_data", (Serializable) searchUsers);
    				intent.putExtra("article_data", (Serializable) dataList);
    				intent.putExtra("app_data", (Serializable) appRecyData);
    				intent.putExtra("key", nextActivityKey);
    				startActivity(intent);
    			}
    			
    			// Resets the flags so the next phrase waits for fresh completions.
    			this.loaded_con = false;
    			this.loaded_art = false;
    			this.loaded_app = false;
    		}
    	}else{
    		// Anonymous or suda branch. No contact search was started, so loaded_con is not
    		// awaited and no contact list is sent.
    		if(loaded_app && loaded_art)
    		{
    			if(dialoSearchingBean != null){
    				dialogBeans.remove(dialoSearchingBean);
    				adapter.notifyDataSetChanged();
    			}
    			// Same no-result handling as above, but only articles and apps are counted.
    			if(dataList.size() == 0 && appRecyData.size() == 0){
    				//提示无结果
    				DialogBean bean = new DialogBean("admin_faile", "");
    	        	dialogBeans.add(bean);	
    	        	adapter.notifyDataSetChanged();
    	        	if(SeuMobileAppliaction.mSpeechSynthesizer != null)
    	        		SeuMobileAppliaction.mSpeechSynthesizer.speak("抱歉，搜不到结果");
    			}else{
    				searchOkPlayer.start();
    				//进行跳转
    				Intent intent = new Intent(this, BaiduVoiceSearchResultActivity.class);
    				intent.putExtra("article_data", (Serializable) dataList);
    				intent.putExtra("app_data", (Serializable) appRecyData);
    				intent.putExtra("key", nextActivityKey);
    				startActivity(intent);
    			}
    			
    			this.loaded_art = false;
    			this.loaded_app = false;
    		}
    	}
    }
    

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Cancels any search started so far, passing false so a running request is not
    	// interrupted, before the screen closes.
    	if(searchAppHandler != null)
    		searchAppHandler.cancel(false);
    	if(searchArtHandler != null)
    		searchArtHandler.cancel(false);
    	if(searchConHandler != null)
    		searchConHandler.cancel(false);
    	finish();
    }
    
    /**
     * 根据状态修改识别按钮样式
     */
    private void updateBtnTextByStatus() {
        // Status 6 leaves the button as it is; 2, 8001, 3, 4, 5 and 10 enable it. Case 10 falls
        // through into default, which does nothing.
        switch (status) {
            case 6:
                break;
            case 2:
            case 8001:
            case 3:
            case 4:
            case 5:
                startVoiceIv.setEnabled(true);
                break;
            case 10:
            	startVoiceIv.setEnabled(true);
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    protected void start() {
        // Recognition settings come from the default SharedPreferences through apiParams.
        // apiParams is set in initRecog, so start() needs initRecog to have run.
        SharedPreferences spPara = PreferenceManager.getDefaultSharedPreferences(this);
        // 复制此段可以自动检测错误
        Map<String, Object> map = apiParams.fetch(spPara);
        // AutoCheck checks the same settings asynchronously and, on what 100, only logs its error
        // message; recognition is started right after and does not wait for it.
        new AutoCheck(getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainErrorMessage();
                        Log.e("AutoCheckLog","检测结果: " + message + "\n");
                    }
                }
            }
        }, enableOffline).checkAsr(map);
        myRecognizer.start(map);
    }
    
    @Override
	protected void onDestroy() {
		// Frees the recognizer when the screen is destroyed.
		if (myRecognizer != null) {
            myRecognizer.release();
        }
		super.onDestroy();
	}

    /**
     * stop and cancel act on the recognizer built by initRecog.
     */
    private void stop() {
        myRecognizer.stop();
    }

    private void cancel() {
        myRecognizer.cancel();
    }

    protected MyRecognizer myRecognizer;
    /**
     * Builds a new listener around the current handler and releases any existing recognizer before
     * replacing it. This matters when onRequestPermissionsResult calls initRecog a second time. It
     * also resets status to 2, so the next startVoice starts listening.
     */
    protected void initRecog() {
        CustomeMessageStatusRecogListener listener = new CustomeMessageStatusRecogListener(handler);
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        myRecognizer = new MyRecognizer(this, listener);
        apiParams = getApiParams();
        status = 2;
        if (enableOffline) {
            myRecognizer.loadOfflineEngine(OfflineRecogParams.fetchOfflineParams());
        }
    }

    /**
     * Factory for the recognition settings read in start(). Subclasses can override it to supply
     * other parameters.
     */
    protected CommonRecogParams getApiParams() {
        return new AllRecogParams(this);
    }
    
    /**
     * Requests only the missing permissions, under request code 123, and does nothing when both
     * are granted.
     */
    private void initPermission() {
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }

    private void checkPermissions() {
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < DANGEROUS_PERMISSIONS.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                    DANGEROUS_PERMISSIONS[i])) {
                permissionList.add(DANGEROUS_PERMISSIONS[i]);
            }
        }
        // When everything is already granted, nothing is requested and onRequestPermissionsResult
        // is not called.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, and the request holds only the missing permissions.
        // For example, if audio was already granted, grantResults[0] belongs to READ_PHONE_STATE.
        // An empty array, as from an interrupted request, counts as a refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // 未打开权限
            Log.e("PermLog","未开权限: ");
            // Stores false under "AUDIO". Once the dialog has been confirmed, later launches go
            // straight to checkPermissions.
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowAudioPemissons,false);
            ToastUtil.show("请求权限失败，请手动允许后重试。");
        }else {
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowAudioPemissons,true);
            //已开权限
            Log.e("PermLog","已开权限: ");

            // On a grant, repeats the onCreate setup: new handler, recognizer (the old one
            // released in initRecog), players, chat list, adapter and listeners. The new chat list
            // drops the rows shown earlier, and startVoice starts listening again because
            // initRecog reset status to 2.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleMsg(msg);

                }

            };

            initRecog();

            startPlayer = MediaPlayer.create(this, R.raw.voice_start);
            searchOkPlayer = MediaPlayer.create(this, R.raw.search_ok);
            dialogBeans = new ArrayList<DialogBean>();
            startVoiceIv = (GifMovieView) findViewById(R.id.start_voice);

            findViewById(R.id.close_voice).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            dialogRecyclerview = (RecyclerView) findViewById(R.id.dialog_list);
            dialogRecyclerview.setLayoutManager(new LinearLayoutManager(this));
            adapter = new DialogAdapter(this, dialogBeans);
            dialogRecyclerview.setAdapter(adapter);


            startVoiceIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startVoice();
                }
            });

            DialogBean bean = new DialogBean("admin_tips", "");
            dialogBeans.add(bean);
            startVoice();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call with NBS agent notifications and adds
        // no screen logic.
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
