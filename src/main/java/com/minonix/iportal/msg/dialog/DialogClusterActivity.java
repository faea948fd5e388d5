/*
 * Hosts one group chat behind four tabs. Their fragments are built in onCreate and swapped by
 * showFragment with hide and show, so each keeps its state while another is on screen. onCreate
 * needs a targetId and ends the activity without one. It then starts two requests: one stores the
 * box again through MsgClusterActivity.saveBox and updates the title, the other sets the static
 * hasNewAlbum. While in front, the activity writes its target into DialogClusterChatFragment's
 * static fields; on pause it saves the chat fragment's unsent input as a draft keyed by targetId.
 */
package com.minonix.iportal.msg.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.cluster.MsgClusterActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSegmentTabLayout;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group chat of the box targetId ("b:&lt;boxId&gt;"): tabs chat, files, notices and other (albums),
 * each a fragment added once and then shown or hidden. On opening, the box and its members are
 * stored again (GET_MESSAGE_BOX_URL; the @ picker and the manager checks read them) and the albums
 * are asked whether one holds new photos (hasNewAlbum, the dot of the other tab).
 * <p>
 * Extras: targetId, targetName, refChat / isNative (read by the chat fragment: a chat to forward).
 */
public class DialogClusterActivity extends SudyActivity {

    /** An album of the open group has photos the user has not seen; cleared when albums open. */
    public static boolean hasNewAlbum = false;

    /**
     * The "b:" Address string of the box; the requests send its path part as boxId.
     */
    private String targetId;
    private String targetName;
    private DialogClusterChatFragment chatFragment;
    /**
     * Indexed by tab position, so the order must match the tab titles set in onCreate.
     */
    private SudyFragment[] fragments;
    /**
     * The fragment on screen, null until the first showFragment; used to hide the old tab and to
     * ignore a repeat.
     */
    private SudyFragment currentFragment;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_dialog_cluster);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        targetName = getIntent().getStringExtra("targetName");
        // Without a target nothing can be loaded; returning after finish keeps the rest of
        // onCreate from running with a null id.
        if (targetId == null) {
            finish();
            return;
        }
        setTitleBack(true, 0);
        setTitleName(targetName == null ? "" : targetName);

        // Reset on every opening so a flag from another group does not carry over; the album
        // request may set it again.
        hasNewAlbum = false;
        // After a restore, the fragment manager recreates the old tab fragments in the content
        // container. They are removed, synchronously with commitNow, so the fresh ones added below
        // do not stack on top of them.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.dialog_cluster_content) {
                    restored.remove(f);
                }
            }
            restored.commitNow();
        }
        chatFragment = DialogClusterChatFragment.newInstance(targetId, targetName);
        fragments = new SudyFragment[]{chatFragment,
                DialogClusterFileFragment.newInstance(targetId, targetName),
                DialogClusterNoticeFragment.newInstance(targetId, targetName),
                DialogClusterOtherFragment.newInstance(targetId, targetName)};
        SkinSegmentTabLayout tabLayout = (SkinSegmentTabLayout) findViewById(R.id.dialog_cluster_tab);
        tabLayout.setTabData(new String[]{"聊天", "文件", "公告", "其他"});
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                showFragment(fragments[position]);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // The chat tab goes on screen first and is added to the container by showFragment.
        showFragment(chatFragment);
        httpQueryBox();
        httpQueryAlbums();
    }

    /** The first visit adds the tab's fragment, later ones show it again. */
    private void showFragment(SudyFragment fragment) {
        // Selecting the tab already shown does nothing.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // isAdded tells a first visit from a return. Fragments are never removed here, so a tab
        // keeps its list and scroll position while hidden.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.dialog_cluster_content, fragment);
        }
        // commit runs later, but currentFragment is updated at once so the next tap hides the
        // right fragment.
        transaction.commit();
        currentFragment = fragment;
    }

    /** Stores the box and its members; its current name becomes the title. */
    private void httpQueryBox() {
        RequestParams params = new RequestParams();
        params.put("boxId", new Address(targetId).getPath());
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GET_MESSAGE_BOX_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject box = response.getJSONObject("data");
                            // Saving here refreshes the member rows that other screens read, such
                            // as the notice read list.
                            MsgClusterActivity.saveBox(DialogClusterActivity.this, box);
                            // An empty or missing name keeps the title taken from the intent.
                            if (box.optString("name").length() > 0) {
                                setTitleName(box.getString("name"));
                            }
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException | SQLException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /** hasNewAlbum: any album of the box with hasNew above 0. */
    private void httpQueryAlbums() {
        RequestParams params = new RequestParams();
        params.put("boxId", new Address(targetId).getPath());
        // Unlike the box request, this one is not marked as needing login.
        SeuHttpClient.getClient().post(Urls.GROUP_QUERY_ALBUM_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray albums = response.getJSONArray("data");
                            for (int i = 0; i < albums.length(); i++) {
                                // Once true, the flag stays true: one album with hasNew 2 among
                                // others with 0 is enough. Only onCreate sets it back to false.
                                hasNewAlbum = hasNewAlbum || albums.getJSONObject(i).optInt("hasNew") > 0;
                            }
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /** The chat fragment's target is shared by all its instances (a person chat too): this group takes it when in front. */
    @Override
    protected void onResume() {
        // Written on every resume because another chat screen opened on top may have put its own
        // target into the same static fields.
        DialogClusterChatFragment.targetId = targetId;
        DialogClusterChatFragment.targetName = targetName;
        super.onResume();
    }

    /** The unsent text of the input bar is kept as the draft of this group. */
    @Override
    protected void onPause() {
        // Both checks matter: onCreate may have finished before chatFragment was created, and the
        // fragment's view may not exist yet.
        if (chatFragment != null && chatFragment.emotionView != null) {
            SeuMobileUtil.saveLastMsg(this, targetId, chatFragment.emotionView.getContent());
        }
        super.onPause();
    }
}
