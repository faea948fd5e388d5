/*
 * Shows a one-list picker for one of four choices, picked by the "option" extra: a category, a
 * share scope, a sex, or the number of app rows on the home page. onCreate builds the views first,
 * and then initData fills the shared listData from saved preferences or from fixed values, marking
 * the entry that matches the caller's earlier choice. Item taps change the select flags in
 * listData and redraw the adapter. The confirm button reads those flags back into the result
 * Intent, or into a preference for rows. Custom categories are added and removed through server
 * posts, and after a result of "1" the list is written back to the preference key it was loaded
 * from.
 */
package com.minonix.iportal.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.contact.AttributesItem;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description: 选择分组、分享范围、性别或首页应用行数
 */
@NBSInstrumented
public class SelectTypeSharePopupWindow extends SudyActivity{
	public NBSTraceUnit _nbs_trace;
	private TextView cancelView;
	private TextView confirmView;
	private SimpleScrollListView simpleListView;
	/**
	 * Built over listData itself, so each handler below edits listData in place and then calls
	 * notifyDataSetChanged to redraw.
	 */
	private SelectAttributesAdapter adapter;
	
	/**
	 * Holds every entry shown; each item's select flag is the only record of the current choice,
	 * and the confirm listener reads it back.
	 */
	private List<AttributesItem> listData = new ArrayList<AttributesItem>();
	
	/** 界面选项：<br>1: 分组   2：分享范围    3 : 性别  4 : 行数*/
	private int option = 1;
	/** 分组选择 */
	private String typeSelect;
	/** 分享范围选择 */
	private ArrayList<AttributesItem> sharesSelect;
	/** 性别选择 */
	private String sexSelect;
	/** 行数选择 */
	private String linesSelect;
	
	/**
	 * Copied from the "fromType" extra only when it is non-empty, and sent as the "type" parameter
	 * when a custom category is added or deleted.
	 */
	private String fromType;
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			exitActivity();
		}
		
	};
	
	/**
	 * Builds the result from whichever items are flagged; RESULT_OK is set in every branch,
	 * including option 4, where nothing goes into the Intent.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent();

			if(option == 1){
				// The loop keeps overwriting the same extra, so the last flagged item wins; the
				// tap handler keeps at most one flagged for this option. If none is flagged, the
				// extra is absent.
				for(AttributesItem item : listData){
					if(item.isSelect()){
						i.putExtra("typeSelect", item.getName());
					}
				}
			} else if(option == 2){
				// Share scope can hold several entries, so the flagged items themselves are passed
				// as a list, in list order.
				ArrayList<AttributesItem> list = new ArrayList<AttributesItem>();
				for(AttributesItem item : listData){
					if(item.isSelect()){
						list.add(item);
					}
				}
				i.putExtra("sharesSelect", list);
			} else if(option == 3){
				for(AttributesItem item : listData){
					if(item.isSelect()){
						i.putExtra("sexSelect", item.getName());
					}
				}
			} else if(option == 4){
				for(AttributesItem item : listData){
					if(item.isSelect()) {
						// Entries read like "3行", so splitting on the row character keeps the
						// number, e.g. "3"; it is stored under "indexAppRows" rather than
						// returned.
						String data = item.getName().split("行")[0];
                        PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("indexAppRows", data);
					}
				}
			}
			setResult(RESULT_OK, i);
			exitActivity();
		}
		
	};
	
	/**
	 * Applies each option's selection rule to the tapped item and then redraws; the trace enter
	 * and exit calls bracket the whole body.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            AttributesItem item=listData.get(position);
            if(option == 1){
                //分组(添加自定义)
                if(item.getName().equals("自定义")){
                    // Tapping the custom entry opens an input dialog instead of selecting that
                    // entry.
                    View inflate = LayoutInflater.from(SelectTypeSharePopupWindow.this).inflate(R.layout.item_msg_group_dialog, null);
                    final EditText editText = inflate.findViewById(R.id.edittext_edit);
                    editText.setHint("类别名称");
                    Editable text = editText.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        // Puts the cursor after any text already in the field.
                        Selection.setSelection(spanText, text.length());
                    }

                    TextView title = inflate.findViewById(R.id.edittext_view);
                    title.setText("创建自定义类别名称");

                    TextView confirmBtn = inflate.findViewById(R.id.plsBtnConfirm);
                    TextView cancelBtn = inflate.findViewById(R.id.plsBtnCancel);

                    final AlertDialog create = new AlertDialog.Builder(SelectTypeSharePopupWindow.this).create();
                    create.setView(inflate);
                    create.show();

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.plsBtnConfirm:
                                    // Checks run in order: empty, more than 20 characters after
                                    // trimming, then a name already in the list. Each failure
                                    // shows a toast and keeps the dialog open.
                                    String typeStr = editText.getText().toString().trim();
                                    if (typeStr.length() == 0) {
                                        toast("请输入类别名称");
                                        return;
                                    }
                                    if (typeStr.length() > 20) {
                                        toast("输入的长度超过最大长度");
                                        return;
                                    }

                                    if (typeStr.length() > 0) {
                                        boolean isNotRepeat = true;
                                        for (AttributesItem itemStr : listData) {
                                            // Exact string equality against every entry, so the
                                            // custom entry's own label also counts as taken.
                                            if (typeStr.trim().equals(itemStr.getName())) {
                                                isNotRepeat = false;
                                            }
                                        }
                                        if (!isNotRepeat) {
                                            toast("类别名称已经存在");
                                            return;
                                        }

                                        // The dialog closes before the request; the new name
                                        // appears only if the server replies with result "1".
                                        create.cancel();
                                        addSelfDefineAtttributeNet(typeStr);
                                    }

                                    break;
                                case R.id.plsBtnCancel:
                                    create.cancel();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    confirmBtn.setOnClickListener(listener);
                    cancelBtn.setOnClickListener(listener);

                }else{
                    // An ordinary category clears every flag first, so exactly one stays selected.
                    for(AttributesItem itm : listData){
                        itm.setSelect(false);
                    }
                    item.setSelect(true);
                }
            }else if(option == 2){
                //分享范围
                if("a".equals(item.getId())){
                    //公开
                    for(AttributesItem itm : listData){
                        // Picking the entry with id "a" or "p" clears every flag, so either one
                        // stands alone.
                        itm.setSelect(false);
                    }
                    item.setSelect(true);
                }else if("p".equals(item.getId())){
                    //个人
                    for(AttributesItem itm : listData){
                        itm.setSelect(false);
                    }
                    item.setSelect(true);
                }else{
                    //其他
                    for(AttributesItem itm : listData){
                        // Other entries may combine with each other but not with "a" or "p", which
                        // are cleared first; the tapped entry then toggles.
                        if("a".equals(itm.getId()) || "p".equals(itm.getId())){
                            itm.setSelect(false);
                        }
                    }
                    item.setSelect(!item.isSelect());

                    // Example: with only entry X flagged, tapping X turns it off, nothing is left
                    // flagged, and the loop below flags the "p" entry again.
                    boolean isSelect = false;
                    for(AttributesItem itm : listData){
                        if(itm.isSelect()){
                            isSelect = true;
                            break;
                        }
                    }
                    // 没有任何选中时回退到个人
                    if(!isSelect){
                        for(AttributesItem itm : listData){
                            if("p".equals(itm.getId())){
                                itm.setSelect(true);
                                break;
                            }
                        }
                    }

                }
            }else if(option == 3){
                //性别
                for(AttributesItem itm : listData){
                    // Sex is single-select: clear everything, then flag the tapped item.
                    itm.setSelect(false);
                }
                item.setSelect(true);
            }else if(option == 4){
                //首页应用行数
                if(item.getName().equals("自定义")){
                    View inflate = LayoutInflater.from(SelectTypeSharePopupWindow.this).inflate(R.layout.item_msg_group_dialog, null);
                    final EditText editText = inflate.findViewById(R.id.edittext_edit);
                    editText.setHint("请输入首页应用行数");
                    // Requests a numeric keyboard for the row count.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    Editable text = editText.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }

                    TextView title = inflate.findViewById(R.id.edittext_view);
                    title.setText("首页应用行数");

                    TextView confirmBtn = inflate.findViewById(R.id.plsBtnConfirm);
                    TextView cancelBtn = inflate.findViewById(R.id.plsBtnCancel);

                    final AlertDialog create = new AlertDialog.Builder(SelectTypeSharePopupWindow.this).create();
                    create.setView(inflate);
                    create.show();

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.plsBtnConfirm:
                                    String rows = editText.getText().toString().trim();
                                    // Allows at most two characters, then 1 to 9 after parsing.
                                    // "12" passes the length check but fails the range check; "05"
                                    // parses to 5 and passes.
                                    if (null == rows || rows.equals("") || (!(rows.length() <= 2))) {
                                        toast("输入不合法，请输入10以内数字");
                                        return;
                                    }
                                    int rowInt = Integer.parseInt(rows);
                                    if(rowInt >= 10 || rowInt < 1) {
                                        toast("请输入10以内数字");
                                        return;
                                    }

                                    create.cancel();
                                    // The trimmed text is saved, not the parsed number, so "05" is
                                    // stored as "05".
                                    PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("indexAppRows", rows);
                                    // Saves and finishes straight away with RESULT_OK and no
                                    // extras, without going through the confirm button.
                                    setResult(RESULT_OK);
                                    finish();

                                    break;
                                case R.id.plsBtnCancel:
                                    create.cancel();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    confirmBtn.setOnClickListener(listener);
                    cancelBtn.setOnClickListener(listener);

                }else{
                    for(AttributesItem itm : listData){
                        itm.setSelect(false);
                    }
                    item.setSelect(true);
                }
            }

            adapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };
	
	/**
	 * A long press on a category whose allowDel is 1 asks for confirmation and then deletes it on
	 * the server; other entries and the other options do nothing.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final AttributesItem item = listData.get(position);			
			if(option == 1){
				if(item.getAllowDel() == 1){
					AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
						
						@Override
						public void onConfirm() {
							// Reads the name from listData at the captured position only when the
							// user confirms.
							deleteSelfDefineAtttributeNet(listData.get(position).getName(), position);
						}
					}, "您正在删除这个自定义类别，确认继续？");
				}
			}
			// Returning false reports the long press as not consumed.
			return false;
		}

		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts tracing before any other setup so the creation work is measured.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_type_dialog);
		SeuUtil.hideActionBar(this);
		this.setTitle("");
		// initView must run before initData: every loader ends with adapter.notifyDataSetChanged,
		// and the adapter is created in initView.
		initView();

		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	private void initView(){
		confirmView = (TextView) findViewById(R.id.types_confirm);
		cancelView = (TextView) findViewById(R.id.types_concel);
		
		cancelView.setOnClickListener(cancelListener);
		confirmView.setOnClickListener(confirmListener);
		
		simpleListView = (SimpleScrollListView) findViewById(R.id.types_simplelitview);
		
		adapter = new SelectAttributesAdapter(SelectTypeSharePopupWindow.this, listData, 1);
		
		simpleListView.setAdapter(adapter);
		simpleListView.setOnItemClickListener(itemClickListener);
		simpleListView.setOnItemLongClickListener(itemLongClickListener);
	}
	
	private void exitActivity() {
		finish();
	}
	
	private void initData(){
		// Clears any earlier entries so a second call would not duplicate them.
		listData.clear();
		
		// Defaults to 1 (category) when the extra is missing; a value outside 1 to 4 leaves the
		// list empty.
		option = getIntent().getIntExtra("option", 1);
		if (getIntent().getStringExtra("fromType") != null && !"".equals(getIntent().getStringExtra("fromType"))) {
			fromType = getIntent().getStringExtra("fromType");
		}
		
		if(option == 1){
			//分组
			if (getIntent().getStringExtra("typeSelect") != null && !"".equals(getIntent().getStringExtra("typeSelect"))) {
				typeSelect = getIntent().getStringExtra("typeSelect");
			}
			getTypeFromSharedPreference();
		}else if(option == 2){
			//分享范围
			if (getIntent().getSerializableExtra("shares") != null) {
				sharesSelect = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("shares");
			}
			getShareFromSharedPreference();
		}
		else if(option == 3){
			//性别
			if (getIntent().getStringExtra("sexSelect") != null && !"".equals(getIntent().getStringExtra("sexSelect"))) {
				sexSelect = getIntent().getStringExtra("sexSelect");
			}
			getSexData();
		}else if(option == 4){
			//首页应用行数
			if (getIntent().getStringExtra("linesSelect") != null && !"".equals(getIntent().getStringExtra("linesSelect"))) {
				linesSelect = getIntent().getStringExtra("linesSelect");
			}
			getLinesData();
		}
	}
	
	/**
	 * 获取分组数据
	 * 
	 * @Title: getTypeFromSharedPreference
	 */
	private void getTypeFromSharedPreference(){
		// Expects a JSON array of objects with "name" and "allowDel"; a parse failure is logged
		// and leaves the list empty.
		String jsonString = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString(
				"types_other_attributes");
		//存储利用了preferenceutil，并当成json存储在里面,
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		
		if (jsonArray != null) {
			boolean isCheck = false;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject;
				try {
					jsonObject = jsonArray.getJSONObject(i);
					AttributesItem attributesItem = new AttributesItem();

					attributesItem.setName(jsonObject.get("name").toString());
					// allowDel is parsed from its string form; a value of 1 marks entries that a
					// long press can delete.
					attributesItem.setAllowDel(Integer.parseInt(jsonObject.get("allowDel").toString()));
					if(typeSelect != null){
						if (attributesItem.getName().equals(typeSelect)) {
							attributesItem.setSelect(true);
							isCheck = true;
						}
					}

					// An element that fails to read is logged and skipped, and the loop goes on to
					// the next.
					listData.add(attributesItem);
				} catch (JSONException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
			// If no saved name matches typeSelect, the first entry becomes the default choice.
			if(!isCheck)	listData.get(0).setSelect(true);
		}
		adapter.notifyDataSetChanged();
	}
		
	/**
	 * 获取分享范围数据
	 * 
	 * @Title: getShareFromSharedPreference
	 */
	private void getShareFromSharedPreference(){
		// Each object gives "key" as the id, which holds the "a" and "p" ids the tap rules check,
		// and "name" as the label.
		String jsonString = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString(
				"shares_other_attributes");
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		
		if (jsonArray == null) {
			// Without a readable array the picker closes at once and sets no result.
			finish();
			return;
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject;
				try {
					jsonObject = jsonArray.getJSONObject(i);
					AttributesItem attributesItem = new AttributesItem();

					attributesItem.setId(jsonObject.get("key").toString());
					attributesItem.setName(jsonObject.get("name").toString());
					listData.add(attributesItem);
				} catch (JSONException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
		}
		boolean isCheck = false;
		if(sharesSelect != null && sharesSelect.size() > 0){			
			for(AttributesItem item : listData){
				// Matching relies on AttributesItem's equals, because the items in sharesSelect
				// come from the Intent and not from listData.
				if(sharesSelect.contains(item)){
					item.setSelect(true);
					isCheck = true;
				}
			}
		}
		if(!isCheck){
			// Falls back to the first entry when nothing passed in matches.
			listData.get(0).setSelect(true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event left unhandled by the views reaches here and closes the picker without
		// setting a result.
		finish();
		return true;
	}
	
	/**
	 * Posts the new name together with fromType. On result "1" it clears all flags, inserts the
	 * new entry flagged just before the last entry, redraws, and saves the whole list to
	 * "types_other_attributes"; any other result logs the server's "reason".
	 */
	private void addSelfDefineAtttributeNet(final String name){
		RequestParams params = new RequestParams();
		params.put("type", fromType);
		params.put("value", name);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.AddUserSelfDefinAttribute_URL, params, new SudyJsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(response != null){
					try {
						if(response.getString("result").equals("1")){
							
							for(AttributesItem item : listData){
								item.setSelect(false);
							}
							
							AttributesItem item = new AttributesItem();
							item.setId(SeuUtil.getUUID());
							item.setName(name);
							item.setSelect(true);
							// Example: [A, B, 自定义] has size 3, so the new item goes in at index 2,
							// giving [A, B, new, 自定义] and keeping the last entry last.
							listData.add(listData.size()-1, item);
							
							if(checkLimit(listData.size()-1)){
								listData.remove(listData.size()-1);
							}
							
							adapter.notifyDataSetChanged();
							
							// The saved form keeps only name and allowDel; select flags are
							// rebuilt from typeSelect on the next load.
							JSONArray jsonArray = new JSONArray();
							for(AttributesItem attributesItem : listData){
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("name", attributesItem.getName());
								jsonObject.put("allowDel", attributesItem.getAllowDel());
								jsonArray.put(jsonObject);
							}
							PreferenceUtil.getInstance(getApplicationContext())
							.savePersistUser("types_other_attributes", NBSJSONArrayInstrumentation.toString(jsonArray));
						}else{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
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
	 * Posts the name and fromType for deletion. On result "1" it removes the entry at the given
	 * position, redraws, and saves the remaining list in the same form as the add path.
	 */
	private void deleteSelfDefineAtttributeNet(String name, final int position){
		RequestParams params = new RequestParams();
		params.put("type", fromType);
		params.put("value", name);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.DeleteSelfDefinAttributeType_URL, params, new SudyJsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(response != null){
					try {
						if(response.getString("result").equals("1")){
							
							// If the deleted entry was selected, the first entry is flagged before
							// the removal so a category stays chosen.
							if(listData.get(position).isSelect()){
								listData.get(0).setSelect(true);
							}
							
							listData.remove(position);
							adapter.notifyDataSetChanged();
							
							// Writes the list again after the removal so the next load no longer
							// shows the deleted category.
							JSONArray jsonArray = new JSONArray();
							for(AttributesItem attributesItem : listData){
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("name", attributesItem.getName());
								jsonObject.put("allowDel", attributesItem.getAllowDel());
								jsonArray.put(jsonObject);
							}
							PreferenceUtil.getInstance(getApplicationContext())
							.savePersistUser("types_other_attributes", NBSJSONArrayInstrumentation.toString(jsonArray));
						}else{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					}catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});		
	}
	
	private void getSexData(){

		// Two fixed entries with ids "1" and "2"; the earlier choice is matched by trimmed name,
		// and the first entry is the default.
		AttributesItem middleitem = new AttributesItem();
		middleitem.setId("1");
		middleitem.setName("男");
		listData.add(middleitem);

		AttributesItem endItem = new AttributesItem();
		endItem.setId("2");
		endItem.setName("女");
		listData.add(endItem);
		boolean isCheck = false;
		if(sexSelect == null || sexSelect.equals("")){
		}else{
			for(AttributesItem item : listData){
				if(item.getName().trim().equals(sexSelect.trim())){
					item.setSelect(true);
					isCheck = true;
					break;
				}
			}
		}
		if(!isCheck){
			listData.get(0).setSelect(true);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void getLinesData() {
		// Builds "1行" to "6行" with ids 1 to 6, then adds the custom entry with id "7".
		for(int i = 1; i<7; i++) {
			AttributesItem attributesItem = new AttributesItem();
			attributesItem.setId(i+"");
			attributesItem.setName(i+ "行");
			listData.add(attributesItem);
		}
		
		AttributesItem middleitem = new AttributesItem();
		middleitem.setId("7");
		middleitem.setName("自定义");
		listData.add(middleitem);
		
		// Unlike the other loaders, this one picks no default: if linesSelect is empty or matches
		// nothing, no entry is flagged. Example: a linesSelect of "4" matches "4行".
		if(linesSelect == null || linesSelect.equals("")){
		}else{
			for(AttributesItem item : listData){
				if(item.getName().trim().equals(linesSelect.trim()+"行")){
					item.setSelect(true);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns true only when count equals Integer.MAX_VALUE; the add path uses it to decide
	 * whether to drop the last entry after an insert.
	 */
	private boolean checkLimit(int count){
			if (count == Integer.MAX_VALUE) {
				return true;
			}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onRestart() {
		// Wraps the superclass call with the tracing begin and end hooks.
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		// Wraps the superclass call with the tracing begin and end hooks.
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		// Reports the start to the state monitor before the superclass call, then records the end
		// hook.
		NBSApplicationStateMonitor.getInstance().activityStarted(
				getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		// Reports the stop to the state monitor before the superclass call.
		NBSApplicationStateMonitor.getInstance().activityStopped(
				getClass().getName());
		super.onStop();
	}
}
