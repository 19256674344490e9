/*
 * Signs request payloads with HMAC-SHA256 and turns post text into styled, clickable spans for
 * TextViews. formatPostText picks a text size from the length, cuts long text and appends a
 * show-more label. It then lets extractUrls span link-like words and the remaining words, and lets
 * addLoadMore put its own tap target over the label. Tapping the label either re-renders the full
 * text through formatPostText or hands off to the TextClickListener, which also receives taps on
 * plain words. formatSearch highlights a query match instead, and falls back to formatPostText
 * when there is none.
 */
package com.sydelia.nationfinder.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.posts.WebViewActivity;

import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Utilities {


    public static String hmac(Object payload) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonTimeAdapter())
                .create();
        String rawJson;
        if (payload == null) {
            rawJson = "{}";
        } else {
            rawJson = gson.toJson(payload);
        }
        try {
            // The JSON is form-URL-encoded as UTF-8 before signing, so the MAC covers the encoded
            // text (spaces become '+'), not the raw JSON.
            String jsonUrlEncode = URLEncoder.encode(rawJson, "UTF-8");
            SecretKey secretKey = new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes("UTF-8"), "HmacSHA256");

            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] hmacData = mac.doFinal(
                    jsonUrlEncode.getBytes("UTF-8"));
            byte[] hexArray = {
                    (byte) '0', (byte) '1', (byte) '2', (byte) '3',
                    (byte) '4', (byte) '5', (byte) '6', (byte) '7',
                    (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
                    (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
            };
            byte[] hexChars = new byte[hmacData.length * 2];
            for (int j = 0; j < hmacData.length; j++) {
                // Masking with 0xFF turns a signed byte into 0–255. For 0xAB (−85), v is 171; the
                // high nibble 10 gives 'a' and the low nibble 11 gives 'b'. The 32-byte MAC
                // becomes 64 lowercase hex characters.
                int v = hmacData[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void extractUrls(Context context, SpannableString spannableString, String input,
                                   TextClickListener listener) {
        // Words are split on runs of whitespace and located in input with indexOf from index.
        // Because index advances only past link words, a plain word is spanned at its first
        // occurrence after the last link.
        String[] words = input.split("\\s+");
        Pattern pattern = Patterns.WEB_URL;
        int index = 0;
        for (String word : words) {
            // A word with no web-URL match becomes a black, non-underlined clickable span that
            // only forwards to the listener, if one is given.
            if (!pattern.matcher(word).find()) {
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(context, R.color.black));
                        ds.setUnderlineText(false);
                    }
                }, input.indexOf(word, index), input.indexOf(word, index) + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                continue;
            }

            // A URL-like word gets no span if its part before the first dot is a single character
            // or empty, such as "a.b" or ".com".
            if (checkFake(word)) {
                final String url;
                // One trailing character that is neither a letter nor a digit is dropped, so
                // "site.org," links "site.org".
                if (Character.isLetterOrDigit(word.charAt(word.length() - 1))) {
                    url = word;
                } else {
                    url = word.substring(0, word.length() - 1);
                }
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {
                        if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) {
                            WebViewActivity.startMe(context, url);
                        } else {
                            WebViewActivity.startMe(context, "http://" + url);
                        }

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(context, R.color.primaryBlue));
                        ds.setUnderlineText(false);
                    }
                }, input.indexOf(url, index), input.indexOf(url, index) + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = input.indexOf(url, index) + url.length();
            }
        }
    }

    public static void formatPostText(Context context, String postBody, final TextView textView, boolean supportMore, boolean hasPic, TextClickListener listener) {
        // Under 25 characters without a picture gives 32sp; under 100 characters, or short with a
        // picture, gives 20sp; anything else gives 14sp.
        if (postBody.length() < 25 && !hasPic)
            textView.setTextSize(32);
        else if (postBody.length() < 100)
            textView.setTextSize(20);
        else textView.setTextSize(14);


        String moreMessage = " " + context.getString(R.string.post_show_more);


        String input;
        // With supportMore, a 300-character body is cut to its first 258 characters plus the
        // show-more label, which starts with a space.
        if (postBody.length() > 260 && supportMore)
            input = postBody.substring(0, 258) + moreMessage;
        else input = postBody;
        SpannableString spannableString = new SpannableString(input);

        extractUrls(context, spannableString, input, listener);
        // addLoadMore runs after extractUrls so that it can strip the word and link spans found
        // under the label before adding its own.
        if (postBody.length() > 260 && supportMore)
            addLoadMore(context, moreMessage, spannableString, input, postBody, textView, hasPic, listener);

        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Log.d("PostText", "formatPostText:" + spannableString.toString());
        textView.setText(spannableString);

    }

    public static void formatSearch(Context context, String text, TextView textView, boolean supportMore, boolean hasPic, String query, TextClickListener listener) {
        // Only the first case-sensitive match is highlighted, and in that branch the text gets no
        // size change, truncation or clickable spans. An empty query matches at 0.
        int index = text.indexOf(query);
        if (index != -1) {
            SpannableString spannableString = new SpannableString(text);
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.YELLOW);
            spannableString.setSpan(backgroundColorSpan, index, index + query.length(), 0);
            textView.setText(spannableString);
        } else {
            formatPostText(context, text, textView, supportMore, hasPic, listener);
        }
    }

    private static boolean checkFake(String text) {
        // Splitting "." yields an empty array, because trailing empty strings are dropped. Text
        // with no dot, such as "ab", is a whole first part and passes.
        String[] strings = text.split("\\.");
        if (strings.length == 0) {
            return false;
        } else if (strings[0].length() <= 1) {
            return false;
        }
        return true;
    }

    public static void addLoadMore(Context context, String moreMessage, SpannableString ss, String input, String realText, final TextView textView, boolean hasPic, TextClickListener listener) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Texts over 1,500 characters go to the listener. Shorter ones are re-rendered in
                // full with supportMore off, so no label is added again.
                if (realText.length() > 1500) {
                    if (listener != null) {
                        listener.onClick();
                    }
                } else {
                    formatPostText(context, realText, textView, false, hasPic, listener);
                }

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, R.color.load_more_color));
                ds.setUnderlineText(false);
            }


        };

        // Clickable spans that getSpans finds in the label range are removed, so the label
        // responds only through the load-more span.
        ClickableSpan[] clickListeners = ss.getSpans(input.length() - moreMessage.length(), input.length(), ClickableSpan.class);
        if (clickListeners != null) {
            for (ClickableSpan myClickableSpan : clickListeners) {
                ss.removeSpan(myClickableSpan);
            }
        }
        ss.setSpan(clickableSpan, input.length() - moreMessage.length(), input.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface TextClickListener {
        void onClick();
    }

}
