/*
 * Text helpers: colouring keyword matches, cutting strings with "...", looking up string resources
 * by name, and trimming a TextView's text to its max lines. Trimming uses two listeners:
 * setTextViewSpannableEllipsizeEnd creates an OnAttachStateChangeListener that adds an
 * OnPreDrawListener while the view is attached and removes both on detach. The pre-draw listener
 * cuts the text once layout reports more lines than allowed.
 */
package com.drarezo.util;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {


    /**
     * Colours every case-insensitive match of keyword. The input is returned unchanged when
     * keyword or text is empty.
     */
    @NonNull
    public static CharSequence setKeywordColor(@NonNull Context context, @NonNull CharSequence charSequence, @NonNull String keyword, @ColorRes int colorRes) {
        if(!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(charSequence)) {
            // The keyword is escaped so that its characters match literally, e.g. "a.b" becomes
            // the pattern a\.b and does not match "axb".
            String s = makeQueryStringAllRegExp(keyword);
            // Spans need a Spannable, so the matches are coloured on a copy, and that copy is what
            // gets returned.
            SpannableString s2 = new SpannableString(charSequence);
            charSequence = s2;
            Pattern p = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(charSequence);

            while(m.find()) {
                int start = m.start();
                int end = m.end();
                // Exclusive at both ends, so the colour does not spread onto text typed at either
                // end of a match.
                s2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return charSequence;
    }

    public static void setTextViewSpannableEllipsizeEnd(TextView textView) {
        // The constructor registers itself on the view, so no reference needs to be kept here.
        new OnAttachStateChangeListener(textView);
    }
    private static String makeQueryStringAllRegExp(String str) {
        // The backslash is escaped first, so that the backslashes added by the later replacements
        // are not doubled again.
        return !TextUtils.isEmpty(str)?str.replace("\\", "\\\\").replace("*", "\\*").replace("+", "\\+").replace("|", "\\|").replace("{", "\\{").replace("}", "\\}").replace("(", "\\(").replace(")", "\\)").replace("^", "\\^").replace("$", "\\$").replace("[", "\\[").replace("]", "\\]").replace("?", "\\?").replace(",", "\\,").replace(".", "\\.").replace("&", "\\&"):str;
    }

    public static String ellipsize(String text,int maxLength) {
        // The suffix comes on top of maxLength: "abcdef" with 4 gives "abcd...", 7 characters;
        // null, empty or short text is returned as is.
        if((!TextUtils.isEmpty(text)) && text.length()>maxLength){
            return text.substring(0,maxLength)+"...";
        }else{
            return text;
        }
    }

    public static String getStringByName(@NonNull Context context,@NonNull String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException rather than returning null.
        String text=context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        return text;
    }

    static class OnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private TextView textView;
        private SpannableStringBuilder spannableStringBuilder;
        OnPreDrawListener(TextView textView){
            this.textView=textView;
            this.spannableStringBuilder=new SpannableStringBuilder();
        }

        @Override
        public boolean onPreDraw() {
            CharSequence charSequence=textView.getText();
            int maxLine=textView.getMaxLines();
            int count=textView.getLineCount() ;
            if(count > maxLine){
                int lastVisibleLine=maxLine -1;
                // Character offset just after the last visible character of the last allowed line.
                int endIndex = textView.getLayout().getLineVisibleEnd(lastVisibleLine);
                if(charSequence.length() > endIndex){

                    spannableStringBuilder.clear();
                    // The last three visible characters make room for "...": with endIndex 40,
                    // characters 0 to 36 are kept and "..." is appended.
                    spannableStringBuilder.append(charSequence.subSequence(0,endIndex - "...".length()))
                            .append("...");
                    textView.setText(spannableStringBuilder);
                }
                // Removed only once the text overflowed, so text that fits is checked again before
                // every draw.
                textView.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            // Returning true lets the current draw go ahead.
            return true;
        }
    }

    static class OnAttachStateChangeListener implements View.OnAttachStateChangeListener {
        private TextView textView;
        private OnPreDrawListener mOnPreDrawListener;

        OnAttachStateChangeListener(TextView textView){
            this.textView=textView;
            mOnPreDrawListener=new OnPreDrawListener(textView);
            this.textView.addOnAttachStateChangeListener(this);
            // A non-null window token means the view is already attached, and
            // onViewAttachedToWindow will not fire for that, so it is called here directly.
            if(this.textView.getWindowToken()!=null){
                onViewAttachedToWindow(this.textView);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            textView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Both listeners are removed on detach, so trimming does not resume if the view is
            // attached again.
            textView.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
            textView.removeOnAttachStateChangeListener(this);
        }
    }
}
