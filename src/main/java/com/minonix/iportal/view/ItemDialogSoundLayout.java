/*
 * Shows one voice message in a chat: setChatData prints the duration in seconds and, by message
 * direction, shows either the outgoing or the incoming icon and attaches the matching click
 * listener. A tap stops playback when the RecordHelper reports a nonzero state. Otherwise it
 * builds the download URL from the message's resource id and chat id and calls playAudio.
 * playAudio plays an mp3 cached under the chat id, downloading it first when it is missing or
 * empty. It then swaps the icon for a looping three-frame animation and registers a StateListener
 * that restores the static icon once playback reaches state 0 or fails.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.util.RecordHelper;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class ItemDialogSoundLayout extends LinearLayout {
	/**
	 * Incoming-message icon; toImage is the outgoing one, and setChatData, playAudio and
	 * StateListener each show one and hide the other.
	 */
	public ImageView fromImage;
	private ImageView toImage;
	private TextView lengthText;
	/**
	 * Fetched from RecordHelper.getInstance() on first playback, so it is null until then and the
	 * click listeners test for null before reading its state.
	 */
	private RecordHelper mRecorder;
	private Chat chatData = new Chat();

	public ItemDialogSoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.item_dialog_model_sound, this,
				true);
		fromImage = (ImageView) view.findViewById(R.id.msg_dialog_detail_sound_other);
		lengthText = (TextView) view.findViewById(R.id.msg_dialog_detail_sound_length);
		toImage = (ImageView) view.findViewById(R.id.msg_dialog_detail_sound_my);
	}
	
	public Chat getChatData() {
		return chatData;
	}
	
	@SuppressLint("DefaultLocale")
	public void setChatData(Chat mData) {
		chatData = mData;
		// Duration is stored in milliseconds and shown with one decimal in the default locale,
		// e.g. 4200 gives 4.2 (or 4,2 where a comma is the decimal mark).
		String length = String.format("%.1f", mData.getChatSound().getAudio().getTimeLength() / 1000.0f);
		lengthText.setText(length);
		if (mData.getInOut() == Chat.OUT) {
			toImage.setVisibility(View.VISIBLE);
			fromImage.setVisibility(View.GONE);
			setOnClickListener(toListener);
		} else {
			fromImage.setVisibility(View.VISIBLE);
			toImage.setVisibility(View.GONE);
			setOnClickListener(fromListener);
		}
	}

	OnClickListener fromListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A nonzero state is treated as playing, so this tap only stops playback and does not
			// start the message again.
			if (mRecorder != null && mRecorder.getmState() != 0) {
				stopPlayAudio();
			} else {
				String audioFileUrl = chatData.getChatSound().getAudio()
						.getResId();
				String url = SeuUtil.analyzeFileUrl(audioFileUrl,
						chatData.getId());
				playAudio(url, false);
			}
		}
	};

	OnClickListener toListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mRecorder != null && mRecorder.getmState() != 0) {
				stopPlayAudio();
			} else {
				String audioFileUrl = chatData.getChatSound().getAudio()
						.getResId();
				String url = SeuUtil.analyzeFileUrl(audioFileUrl,
						chatData.getId());
				// Same as fromListener except that isMe is true, which selects the outgoing frames
				// and icon.
				playAudio(url, true);
			}
		}
	};

	private void playAudio(String url, final boolean isMe) {
		RequestParams params = new RequestParams();
		// One cache file per chat id, e.g. id 7 gives 7.mp3 in the voice folder, so later taps on
		// the same message skip the download.
		String path = SettingManager.DIALOG_VOICE_PATH + "/" +chatData.getId() + ".mp3";
		File file = new File(path);
		File pathFile = file.getParentFile();
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// A zero-length file counts as missing, so an empty leftover is downloaded again rather
		// than played.
		if (!file.exists() || file.length() <= 0) {
			SeuHttpClient.getClient().get(url, params,
					new SudyFileHttpResponseHandler(file) {
						@Override
						public void onSuccess(int i, Header[] headers,
								File respose) {
							// Plays only when the saved file has content; otherwise the icon stays
							// as it was.
							if (respose.exists() && respose.length() > 0) {
								if (mRecorder == null) {
									mRecorder = RecordHelper.getInstance();
								}
								mRecorder.startPlayback(respose.getAbsolutePath());
								AnimationDrawable anim = new AnimationDrawable();
								// Frames _f1 to _f3 are looked up by name for the side given by
								// isMe, each held 500 ms, so one loop lasts 1.5 s.
								for (int i1 = 1; i1 < 4; i1++) {
									String fileName = null;
									if (isMe) {
										fileName = "chatto_voice_playing_f" + i1;
									} else {
										fileName = "chatfrom_voice_playing_f" + i1;
									}
									int id = getResources().getIdentifier(
											fileName, "drawable",
											SeuUtil.SUDY_TAG);
									anim.addFrame(getResources()
											.getDrawable(id), 500);
								}
								// Loops until StateListener stops it.
								anim.setOneShot(false);
								if (isMe) {
									toImage.setVisibility(View.VISIBLE);
									fromImage.setVisibility(View.GONE);
									toImage.setImageDrawable(anim);
								} else {
									fromImage.setVisibility(View.VISIBLE);
									toImage.setVisibility(View.GONE);
									fromImage.setImageDrawable(anim);
								}
								anim.start();
								// Registered after playback starts; the listener keeps this
								// animation and isMe so it can stop the right one and restore the
								// matching static icon.
								mRecorder
										.setOnStateChangedListener(new StateListener(
												anim, isMe));
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								Throwable arg2, File arg3) {
						}
					});
		} else {
			// Cached file: same playback, animation and listener as the download branch, without
			// the network call.
			if (mRecorder == null) {
				mRecorder = RecordHelper.getInstance();
			}
			mRecorder.startPlayback(file.getAbsolutePath());
			AnimationDrawable anim = new AnimationDrawable();
			for (int i = 1; i < 4; i++) {
				String fileName = null;
				if (isMe) {
					fileName = "chatto_voice_playing_f" + i;
				} else {
					fileName = "chatfrom_voice_playing_f" + i;
				}
				int id = getResources().getIdentifier(fileName, "drawable",
						SeuUtil.SUDY_TAG);
				anim.addFrame(getResources().getDrawable(id), 500);
			}
			anim.setOneShot(false);
			if (isMe) {
				toImage.setVisibility(View.VISIBLE);
				fromImage.setVisibility(View.GONE);
				toImage.setImageDrawable(anim);
			} else {
				fromImage.setVisibility(View.VISIBLE);
				toImage.setVisibility(View.GONE);
				fromImage.setImageDrawable(anim);
			}
			anim.start();
			mRecorder.setOnStateChangedListener(new StateListener(anim, isMe));
		}
	}

	private void stopPlayAudio() {
		mRecorder.stopPlayback();
	}

	/**
	 * Ends the playing look when playback finishes or fails: stops its animation and shows the
	 * static icon for the side given by isMe.
	 */
	class StateListener implements RecordHelper.OnStateChangedListener {
		private AnimationDrawable animationDrawable;
		private boolean isMe;

		public StateListener(AnimationDrawable anim, boolean isMe) {
			super();
			this.animationDrawable = anim;
			this.isMe = isMe;
		}

		@Override
		public void onStateChanged(int state) {
			// Only state 0 resets the icon; any other state leaves the animation running.
			if (state == 0) {
				animationDrawable.stop();
				if (isMe) {
					toImage.setVisibility(View.VISIBLE);
					fromImage.setVisibility(View.GONE);
					toImage.setImageResource(R.drawable.chatto_voice_playing_f);
				} else {
					fromImage.setVisibility(View.VISIBLE);
					toImage.setVisibility(View.GONE);
					fromImage.setImageResource(R.drawable.chatfrom_voice_playing_f);
				}
			}
		}

		@Override
		public void onError(int error) {
			animationDrawable.stop();
			if (isMe) {
				toImage.setVisibility(View.VISIBLE);
				fromImage.setVisibility(View.GONE);
				toImage.setImageResource(R.drawable.chatto_voice_playing_f);
			} else {
				fromImage.setVisibility(View.VISIBLE);
				toImage.setVisibility(View.GONE);
				fromImage.setImageResource(R.drawable.chatfrom_voice_playing_f);
			}
		}
	}
}
