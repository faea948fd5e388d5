/*
 * Turns text into a Spannable for display. Each known emoticon string is covered by an ImageSpan
 * of its bitmap, the whole text gets a URL span when a listener is set, and optional "<at .../>"
 * tags are hidden under a blank image. The emoticon strings come from R.array.smiles; the i-th
 * string is paired with drawable "smiley_i". Both the bitmap map and the regex are built once in
 * the constructor.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.minonix.iportal.R;
import com.minonix.iportal.view.TextURLSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for replacing emoticons with their corresponding drawable resource
 * icons.
 */
@NBSInstrumented
public class SmileyParser implements OnUrlClickListener {

    private Context mContext;
    /**
     * The i-th string pairs with drawable "smiley_" + i, so the array order must match the
     * drawable names.
     */
    public String[] mSmileyTexts;
    private Pattern mPattern;
    /**
     * Bitmaps are decoded once and reused for every replace call.
     */
    private HashMap<String, Bitmap> mSmileyToRes;
    /**
     * When null, replace adds no URL span.
     */
    private OnUrlClickListener mListener;

    public SmileyParser(Context context) {
        mContext = context;
        mSmileyTexts = mContext.getResources().getStringArray(R.array.smiles);
        // Built before the pattern, though the two depend only on mSmileyTexts.
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();
    }

    public SmileyParser(Context context, OnUrlClickListener listener) {
        mContext = context;
        mSmileyTexts = mContext.getResources().getStringArray(R.array.smiles);
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();

        mListener = listener;
    }

    public void setOnUrlClickListener(OnUrlClickListener listener){
        mListener = listener;
    }


    private HashMap<String, Bitmap> buildSmileyToRes() {
        HashMap<String, Bitmap> smileyToRes = null;
        try {
            smileyToRes = new HashMap<String, Bitmap>(mSmileyTexts.length);
            for (int i = 0; i < mSmileyTexts.length; i++) {
                // Resolves the drawable by name in the package named by SeuUtil.SUDY_TAG.
                int resId = mContext.getResources().getIdentifier("smiley_" + i, "drawable", SeuUtil.SUDY_TAG);
                Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), resId);
                smileyToRes.put(mSmileyTexts[i], bmp);
            }
        }catch (Exception e){
            e.printStackTrace();
            SeuLogUtil.error(e);
            smileyToRes = new HashMap<String, Bitmap>();
        }

        return smileyToRes;
    }

    private Pattern buildPattern() {
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        StringBuilder patternString = new StringBuilder();
        // Each text is quoted so its characters match literally, e.g. ":)" and ":(" give
        // "(\Q:)\E|\Q:(\E)".
        patternString.append('(');
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * Adds ImageSpans to a CharSequence that replace textual emoticons such as
     * :-) with a graphical version.
     *
     * @param text A CharSequence possibly containing emoticons
     * @return A CharSequence annotated with ImageSpans covering any recognized
     *         emoticons.
     */
    public CharSequence replace(CharSequence text, boolean showATMark) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // Match offsets in the original text match those in the builder, since the builder copies
        // it unchanged.
        Matcher matcher = mPattern.matcher(text);
        Bitmap smiley;
        while (matcher.find()) {
            // The matched text is the map key, so the emoticon's own bitmap is used.
            smiley = mSmileyToRes.get(matcher.group());
            builder.setSpan(new ImageSpan(mContext, smiley),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 为网址设点击事件
        if(mListener != null){
            // One span over the whole text passes the text and mListener to TextURLSpan.
            builder.setSpan(new TextURLSpan(text, mContext, mListener), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (showATMark){
            // The lazy ".*?" parts make each match stop at the first "/>", so two tags in a row
            // become two matches.
            String reg = "<at.*?uid.*?uxid.*?name.*?/>";
            Pattern pattern = Pattern.compile(reg);
            matcher = pattern.matcher(text);
            while (matcher.find()){
                // The blank bitmap is decoded again for each tag, and its span covers the whole
                // tag so the markup is not shown.
                smiley = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.icon_blank);
                builder.setSpan(new ImageSpan(mContext, smiley), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }


    /**
     * Empty body; replace passes mListener, not this parser, to TextURLSpan.
     */
    @Override
    public void onClickUrl() {

    }
}
