package app.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies spans to every regex match of a keyword in a text and sets the result on a TextView.
 * Both methods compile keyword as a regular expression, so characters such as '.' or '(' act as
 * pattern syntax and must be escaped for a literal search. An empty text sets null on the view; an
 * empty keyword sets the plain text with no spans and leaves the movement method unchanged.
 */
public class TextSpanUtil {
    // 将匹配keyword(正则)的文字设置为可点击
    public static void highlightText(TextView textView, String text, String keyword, ClickableSpan clickableSpan) {
        SpannableStringBuilder spannableString = null;
        if (!TextUtils.isEmpty(text)) {
            spannableString = new SpannableStringBuilder(text);
            if (!TextUtils.isEmpty(keyword)) {
                // Match offsets index into text, which the builder was created from, so start and
                // end line up with the spannable.
                Matcher matcher = Pattern.compile(keyword).matcher(text);
                while (matcher.find()) {
                    // A new span per match, delegating to the given span, so every match is clickable.
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            clickableSpan.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            clickableSpan.updateDrawState(ds);
                        }
                    }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // LinkMovementMethod is what routes taps on the TextView to the span's onClick;
                // without it the spans draw but do not react.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // Runs even when text is empty, so a previous value on the view is cleared.
        textView.setText(spannableString);
    }

    public static void underlineText(TextView textView, String text, String keyword) {
        SpannableStringBuilder spannableString = null;
        if (!TextUtils.isEmpty(text)) {
            spannableString = new SpannableStringBuilder(text);
            if (!TextUtils.isEmpty(keyword)) {
                Matcher matcher = Pattern.compile(keyword).matcher(text);
                while (matcher.find()) {
                    spannableString.setSpan(new UnderlineSpan(), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        textView.setText(spannableString);
    }
}
