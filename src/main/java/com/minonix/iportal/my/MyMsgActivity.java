/*
 * Shows the signed-in user's conversation list, read from a local ORMLite database and kept
 * current while the screen is visible. Each onResume registers with the event bus and starts an
 * async query whose rows refill the shared conversations list, which the adapter reads directly.
 * Incoming chat events update or prepend entries in that same list. A long press can delete a
 * conversation: the server is asked first, and only a "1" result removes the conversation row, its
 * chat rows and the list entry. Every change to the list ends in render(), which posts the
 * empty-state switch and the adapter refresh to the UI thread.
 */
package com.minonix.iportal.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgActivity extends SudyActivity {

	private ListView msgListView;
	private LinearLayout emptyLayout;
	private GifMovieView emptyView;
    /**
     * conversations is the same list instance the adapter holds, so it is only cleared and refilled, never
     * replaced, or the adapter would stop seeing changes.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();
	/**
	 * Stays 0 until onCreate reads the current user; it is turned into the owner address used by
	 * the query filters and by the chat-event filter.
	 */
	private long userId = 0;
	MyMsgAdapter adapter;
	private DBHelper dbHelper;
    private Dao<Conversation, Long> conDao;
	/**
	 * Blocks a second delete request while one is pending; it is set in the dialog click and
	 * cleared in both the failure and success callbacks.
	 */
	private boolean deleteTag = false;
	
	/**
	 * Lazily fetches the shared DBHelper on first use and caches it for later calls.
	 */
	private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
            return dbHelper;
        }
        return dbHelper;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here is paired with unregister in onPause, so chat events arrive only while
		// the screen is in the foreground. initData then reloads from the database on every return
		// to this screen.
		BusProvider.getInstance().register(this);	
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg);

		// 初始化控件
		initActionBar();

		userId = SeuMobileUtil.getCurrentUserId();
		msgListView = (ListView) findViewById(R.id.my_msg_listView);
		emptyView = (GifMovieView) findViewById(R.id.msg_empty_view);
		emptyView.setMovieResource(R.drawable.iportal_loading);
		emptyLayout = (LinearLayout)findViewById(R.id.msg_empty_layout);
		// The adapter starts out with an empty list, which stays empty until the first query
		// finishes after onResume.
		adapter = new MyMsgAdapter(MyMsgActivity.this, conversations);
		msgListView.setAdapter(adapter);
		msgListView.setOnItemClickListener(onItemClickListener);
		msgListView.setOnItemLongClickListener(onLongItemClickListener);
	}
	
	/**
     * 从网络删除该消息
     */
    private void deleteMsgFromNet(final String _userId, final String _targetId) {
    	// Local data is removed only inside onSuccess when "result" equals "1". Any other result
    	// logs "reason" and leaves the database and list unchanged, and a response without these
    	// keys throws JSONException, which is logged.
    	RequestParams params = new RequestParams();
        params.put("ownerId", _userId);
        params.put("targetId", _targetId);
        SeuHttpClient.getClient().post(Urls.DELETE_SESSION_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Clearing the flag on failure lets the user try the delete again.
                deleteTag = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	deleteTag = false;
            	try {
            		if (response != null) {
            			if (response.getString("result").equals("1")) {
            				deleteConFromLocal(_userId, _targetId);
            			} else {
            				SeuLogUtil.error(TAG, response.getString("reason"));
            			}
            		}
            	} catch (JSONException e) {
            		SeuLogUtil.error(e);
            	}
                super.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    
    /**
     * 从本地删除会话
     */
    private void deleteConFromLocal(String _userId, String _targetId) {
		try {
			conDao = getHelper().getConversationDao();
			// The raw delete matches the same owner and target pair. The chat rows are removed
			// next, and then the in-memory list is pruned so the screen updates without a new
			// query.
			conDao.executeRaw("delete from t_m_conversation where userId=? and targetId=? ", _userId, _targetId);
			deleteMsgFromLocal(_userId, _targetId);
			int index = 0;
			// The scan stops at the first match, so only one list entry is removed. For example, a
			// match at position 2 sets index to 3, which removes conversations.get(2).
			for (int i = 0; i < conversations.size(); i++) {
				Conversation conv = conversations.get(i);
				if (conv.getUserId().equals(_userId) && conv.getTargetId().equals(_targetId)) {
					// Index is stored one above the match so that 0 means "not found"; a match at
					// position 0 becomes 1 and is removed as conversations.remove(0).
					index = i + 1;
					break;
				}
			}
			if (conversations.size() > 0 && index > 0) {
				conversations.remove(index - 1);
			}
			render();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
    
    /**
     * 从本地删除聊天记录
     */
    private void deleteMsgFromLocal(String _userId, String _targetId) {
    	try {
    		Dao<Chat, String> chatDao = getHelper().getChatDao();
    	    conDao = getHelper().getConversationDao();
    	    // The chat table keys the conversation's target as chatterId and its owner as myId, so
    	    // the placeholders take the target first.
    	    chatDao.executeRaw("delete from t_m_chat where chatterId=? and myId=?", _targetId, _userId);
    	} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
    }

    /**
     * Returning true consumes the long press, so the normal item click does not also open the
     * conversation.
     */
    AdapterView.OnItemLongClickListener onLongItemClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MyMsgActivity.this);
			builder.setTitle("操作");
			builder.setSingleChoiceItems(new String[]{"删除会话"} , 0 , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (deleteTag) {
    					return;
    				}
					// The flag is set before the bounds check, so a position outside conversations leaves
					// deleteTag true with no request sent, and later taps return early.
					deleteTag = true;
    				if (which == 0) {
    					// The position was captured when the dialog opened. It is checked against
    					// the current size because a reload or chat event may have changed the
    					// list before the tap.
    					if (conversations != null && conversations.size() > 0 && conversations.size() > position) {
    						Conversation con = conversations.get(position);
    						deleteMsgFromNet(con.getUserId(), con.getTargetId());
    					}
    	            }
    				dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        }
			});
			builder.show();
			return true;
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The same bounds check guards against a tap on a row that no longer exists after the
			// list was refilled.
			if (conversations.size() > position) {
				Conversation con = conversations.get(position);
				Intent intent = new Intent(MyMsgActivity.this, DialogPersonActivity.class);
				// The chat screen receives the owner, target and display name that identify this
				// conversation.
				intent.putExtra("userId", con.getUserId());
				intent.putExtra("targetId", con.getTargetId());
				intent.putExtra("targetName", con.getTargetName());
				MyMsgActivity.this.startActivity(intent);
			}
		}
	};

	private void initActionBar() {

		// 初始化ActionBar
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two); // 应用自定义的ActionBar
		actionBar.setDisplayShowCustomEnabled(true); // 显示自定义的ActionBar
		actionBar.setDisplayHomeAsUpEnabled(false); // 隐藏ActionBar默认的返回按钮
		actionBar.setDisplayUseLogoEnabled(false); // 隐藏ActionBar上的logo
		actionBar.setHomeButtonEnabled(false); // 设置ActionBar最左侧控件不可用
		actionBar.setDisplayShowHomeEnabled(false); // 隐藏ActionBar上的logo
		actionBar.setDisplayShowTitleEnabled(false); // 隐藏ActionBar标题

		View view = actionBar.getCustomView();
		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("我的消息");
		// When the bar setting is 0, the skinned colours set above are overridden with fixed
		// suda_bg backgrounds, a red back icon and actionbar_bg_normal title text.
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			((ImageView) findViewById(R.id.leftFun_actionbar_base)).setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	
	private void initData() {
		// From Jelly Bean on, the task runs on a new cached pool instead of the default executor,
		// so it is not queued behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		new MyReadConversationTask().executeOnExecutor(Executors.newCachedThreadPool());
    	} else {
    		new MyReadConversationTask().execute();
    	}
	}
    /**
     * 异步获取会话列表
     */
    class MyReadConversationTask extends AsyncTask<Object, Integer, List<Conversation>> {

		@Override
		protected List<Conversation> doInBackground(Object... params) {
			List<Conversation> cons = new ArrayList<Conversation>();
			try {
				conDao = getHelper().getConversationDao();
				QueryBuilder<Conversation, Long> builder = conDao.queryBuilder();
				// Sorting by timeStamp descending puts the newest conversation first, which
				// matches the prepending done in onReciveChat.
				builder.orderBy("timeStamp", false);
				// From_Type picks the filter. Type 2 keeps targets like "b:%" except the
				// Address("b","0") target, and type 3 keeps targets like "u:%". Type 1 and any
				// other value keep every target. Each branch limits rows to the current user as
				// owner.
				if (MainActivity.From_Type == 2) {
					builder.where().like("targetId", "b:%").and()
					.ne("targetId", new Address("b","0").toString()).and()
					.eq("userId", new Address("u",""+userId).toString());
				} else if (MainActivity.From_Type == 1) {
					builder.where().eq("userId", new Address("u",""+userId).toString());
				} else if (MainActivity.From_Type == 3) {
					builder.where().like("targetId", "u:%").and()
					.eq("userId", new Address("u",""+userId).toString());
				} else {
					builder.where().eq("userId", new Address("u",""+userId).toString());
				}
				cons = builder.query();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return cons;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<Conversation> cons) {
			// The list is cleared and refilled in place because the adapter holds this exact
			// instance.
			conversations.clear();
			for (Conversation _con : cons) {
				conversations.add(_con);
			}
			
			String[] ids = new String[conversations.size()];
			for(int i = 0; i < conversations.size(); i++) {
				ids[i] = new Address(conversations.get(i).getTargetId()).getPath();
			}
			render();
			super.onPostExecute(cons);
		}
    	
    }

	public void render() {
		// render may be called from code off the UI thread, so the view updates are posted with
		// runOnUiThread. A non-empty list hides the empty layout, and an empty list swaps the
		// loading GIF for no_conv.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (conversations != null && conversations.size() != 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyView.setMovieResource(R.drawable.no_conv);
				}
				
				adapter.notifyDataSetChanged();
			}
		});

	}
	
    /**
	 * 监听收到的聊天消息
	 */
	@Subscribe
	public void onReciveChat(ReceiveChatMsgEvent event) {
		// filter defaults to true, so with From_Type 1 or any other value every event is accepted.
		// For example, with From_Type 3 an event whose target is "b:12" gives filter false and is
		// ignored, just as a conversation for another owner would be.
		Conversation conv = event.conv;
		boolean filter = true;
		if (MainActivity.From_Type == 2) {
			filter = !conv.getTargetId().startsWith("u:") && !conv.getTargetId().equals("b:0") && conv.getUserId().equals(new Address("u",""+userId).toString());
		} else if (MainActivity.From_Type == 3) {
			filter = !conv.getTargetId().startsWith("b:") && conv.getUserId().equals(new Address("u",""+userId).toString());
		}
		if (filter) {
			boolean isIn = false;
			// The loop does not break, so every entry with the same target and owner gets the new
			// content, times, unread count and at-message id. Matching entries keep their position
			// in the list.
			for (Conversation con : conversations) {
				if (con.getTargetId().equals(conv.getTargetId()) && con.getUserId().equals(conv.getUserId())) {
					con.setMsgContent(conv.getMsgContent());
					con.setMsgTimeStamp(conv.getMsgTimeStamp());
					con.setTimeStamp(conv.getTimeStamp());
					con.setUnReadCount(conv.getUnReadCount());
					con.setAtMessageId(conv.getAtMessageId());
					isIn = true;
				}
			}
			if (isIn == false) {
				// A conversation not yet shown goes to index 0, the top of the newest-first order.
				conversations.add(0, conv);
			}
			render();
		}
	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	public class MyMsgAdapter extends BaseAdapter {

		/**
		 * The initial empty list is replaced in the constructor by the activity's own list, so
		 * getCount and getView always read that shared list.
		 */
		private List<Conversation> cons = new ArrayList<Conversation>();
		private Context mCtx;
		private LayoutInflater inflater;
		
		public MyMsgAdapter(Context _mCtx, List<Conversation> _cons) {
			this.mCtx = _mCtx;
			inflater = LayoutInflater.from(this.mCtx);
			this.cons = _cons;
		}
		
		@Override
		public int getCount() {
			return cons.size();
		}

		@Override
		public Object getItem(int position) {
			return cons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the conversation's database id.
			return cons.get(position).getId();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Conversation con = cons.get(position);
			ConversationHolder holder;
			View view;
			// Only newly inflated rows look up their TextViews. The holder is stored as the view
			// tag below, so recycled rows reuse it.
			if (convertView == null) {
				holder = new ConversationHolder();
				view = inflater.inflate(R.layout.item_my_msg, null);
				holder.msgContent = (TextView) view.findViewById(R.id.my_msg_content);
				holder.time = (TextView) view.findViewById(R.id.my_msg_time);
			} else {
				view = convertView;
				holder = (ConversationHolder) view.getTag();
			}
			holder.msgContent.setText(con.getMsgContent());
			// The time shown is the last message's msgTimeStamp, formatted by DateUtil.
			holder.time.setText(DateUtil.convertLongToDateString(con.getMsgTimeStamp()));
			// Rows with unread messages get the darker black_bg text colour, and read rows get the
			// comment-count colour.
			if (con.getUnReadCount() > 0) {
				holder.msgContent.setTextColor(getResources().getColor(R.color.black_bg));
			} else {
				holder.msgContent.setTextColor(getResources().getColor(R.color.textColor_commentcount));
			}
			view.setTag(holder);
			return view;
		}
		
		class ConversationHolder {
			TextView msgContent;
			TextView time;
		} 
	}

}
