/*
 * Shows a location message in one of two forms, chosen by whether the position carries a non-empty
 * embedded thumbnail. With a thumbnail, it shows the name and address and starts ImageTask.
 * ImageTask decodes the embedded data in the background, writes it once to a JPEG file named by
 * the chat id, then loads that file into positionView with Glide on the main thread. Without a
 * thumbnail, it shows one underlined text line with an icon drawn over its first character.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/*
* 消息会话详情页-定位
*/
@NBSInstrumented
public class ItemDialogPositionLayout extends LinearLayout{

    private FrameLayout hasThumbView;
    private ImageView positionView;
    private TextView nameView;
    private TextView addressView;

    private TextView noThumbView;

    /**
     * Holds an empty Chat until setChatData replaces it. hasThumb and ImageTask read the position
     * from this field.
     */
    private Chat chatData = new Chat();


    public ItemDialogPositionLayout(Context context,  AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_position, this, true);
        hasThumbView = (FrameLayout)view.findViewById(R.id.msg_dialog_detail_position_has_thumb);
        positionView = (ImageView)view.findViewById(R.id.msg_dialog_detail_position_icon);
        nameView = (TextView)view.findViewById(R.id.msg_dialog_detail_position_name);
        addressView = (TextView)view.findViewById(R.id.msg_dialog_detail_position_address);
        noThumbView = (TextView)view.findViewById(R.id.msg_dialog_detail_position_no_thumb);
    }

    public Chat getChatData() {
        return chatData;
    }

    /**
     * hasThumb reads the field just assigned, so the assignment must come before the check.
     */
    public void setChatData(Chat chatData) {
        this.chatData = chatData;

        if(hasThumb()){
            hasThumbView.setVisibility(VISIBLE);
            noThumbView.setVisibility(GONE);

            nameView.setText(chatData.getChatPosition().getName());
            addressView.setText(chatData.getChatPosition().getAddress());

            // Each call starts a new task. That task keeps the chat that was current when it was
            // created.
            new ImageTask().execute();

        }else{
            hasThumbView.setVisibility(GONE);
            noThumbView.setVisibility(VISIBLE);

            // The leading space is a slot for the icon: for name "Park" and address "Main St" the
            // text is " :Park , Main St", and the span over index 0 to 1 draws the bitmap in place
            // of that space.
            String text = " :" + chatData.getChatPosition().getName() + " , " + chatData.getChatPosition().getAddress();
            SpannableStringBuilder  sb= new SpannableStringBuilder(text);
            Bitmap bitmap= NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_position_no_pic);
            ImageSpan span= new ImageSpan(getContext(), bitmap);
            sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noThumbView.setText(sb);
            // setFlags replaces all paint flags with only the underline flag. Anti-aliasing is
            // turned back on in the next line, because setFlags cleared it.
            noThumbView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            noThumbView.getPaint().setAntiAlias(true);

        }

    }

    /**
     * Returns true only when the thumb object exists and its embed string is non-null and not
     * empty. A null embed or an empty one gives the no-thumbnail form. getChatPosition itself is
     * used without a null check.
     */
    private boolean hasThumb(){
        if(chatData.getChatPosition().getThumb() != null &&
                chatData.getChatPosition().getThumb().getEmbed() != null &&
                chatData.getChatPosition().getThumb().getEmbed().length() > 0){
            return true;
        }else{
            return false;
        }
    }

    class ImageTask extends AsyncTask<Object, Object, String>{

        /**
         * Captured when the task is created, so a later setChatData does not change which chat
         * this task decodes and names the file after.
         */
        private final Chat chat = chatData;

        @Override
        protected String doInBackground(Object... objects) {
            // For chat id "abc" the path is DIALOG_IMAGE_PATH followed by "/abc.jpg". The chat id
            // alone decides the cache file.
            String imagePath = SettingManager.DIALOG_IMAGE_PATH +"/" + chat.getId() + ".jpg";
            File file = new File(imagePath);

            // An existing file is reused without decoding again, so a thumbnail is written only
            // the first time each chat id is seen.
            if(!file.exists()){
                try {
                    Bitmap bitmap = ImageUtil.base64ToBitmap(chat.getChatPosition().getThumb().getEmbed(),"","");
                    file = new File(imagePath);
                    // Creates any missing parent folders before the stream is opened. Without this
                    // the FileOutputStream constructor would throw FileNotFoundException.
                    if(! file.getParentFile().exists()){
                        file.getParentFile().mkdirs();
                    }

                    FileOutputStream outputStream = new FileOutputStream(file);
                    // JPEG quality 20 out of 100 keeps the cached file small at the cost of image
                    // detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }

            return imagePath;
        }

        @Override
        protected void onPostExecute(String imagePath) {

            //Glide
            Glide.with(getContext())
                    .load("file:///" + imagePath)
                    .into(positionView);

            super.onPostExecute(imagePath);
        }
    }

}
