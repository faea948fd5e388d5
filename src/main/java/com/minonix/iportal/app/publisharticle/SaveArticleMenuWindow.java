/*
 * Shows a menu of save options for an article and returns the user's choice to the calling screen.
 * The folder passed under PublishArticleActivity.FOLDER decides which buttons appear. Each visible
 * button finishes with RESULT_OK and an int "state" extra. Cancel, or a touch that no button
 * handles, finishes with no result set, so the caller receives RESULT_CANCELED.
 */
package com.minonix.iportal.app.publisharticle;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.Folder;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.SettingManager;

/**
 * 文章的保存方式: 保存, 定稿 (文件夹允许时), 发布 (文件夹允许时); 以 "state" 返回
 * (SettingManager.STATE_SAVE / STATE_DRAFT / STATE_PUBLISH)
 */
public class SaveArticleMenuWindow extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_article_menu);
        SeuUtil.hideActionBar(this);
        Folder folder = (Folder) getIntent().getSerializableExtra(PublishArticleActivity.FOLDER);

        View save = findViewById(R.id.btn_save_article);
        View draft = findViewById(R.id.btn_draft_article);
        View publish = findViewById(R.id.btn_publish_article);
        // Without a folder only plain save is offered. Draft and publish each need the matching
        // permission flag on the folder.
        draft.setVisibility(folder != null && folder.isCanDraft() ? View.VISIBLE : View.GONE);
        publish.setVisibility(folder != null && folder.isCanPublish() ? View.VISIBLE : View.GONE);
        save.setOnClickListener(stateListener(SettingManager.STATE_SAVE));
        draft.setOnClickListener(stateListener(SettingManager.STATE_DRAFT));
        publish.setOnClickListener(stateListener(SettingManager.STATE_PUBLISH));
        findViewById(R.id.btn_cancel_article).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One factory serves all three buttons. The state is captured as final, so each listener
     * returns its own constant.
     */
    private View.OnClickListener stateListener(final int state) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The caller reads the choice under the key "state"; tapping publish returns
                // SettingManager.STATE_PUBLISH.
                data.putExtra("state", state);
                setResult(RESULT_OK, data);
                finish();
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only by touches that no button consumed, and it dismisses the menu.
        finish();
        return true;
    }
}
