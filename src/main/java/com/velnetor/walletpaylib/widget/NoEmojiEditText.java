/*
 * An EditText with a single input filter that drops emoji-like code points from every inserted
 * text, typed or set, while isEmoji decides which code points go.
 */
package com.velnetor.walletpaylib.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 禁止输入表情符号的输入框
 */
public class NoEmojiEditText extends EditText {

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Walks the inserted range by code point, so a surrogate pair is judged as one
                // character.
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; ) {
                    int codePoint = Character.codePointAt(source, i);
                    if (!isEmoji(codePoint)) {
                        kept.appendCodePoint(codePoint);
                    }
                    i += Character.charCount(codePoint);
                }
                // Returning null keeps the source unchanged with its spans; otherwise the kept
                // text replaces it. For example, a letter plus a supplementary-plane OTHER_SYMBOL
                // spans 3 chars and kept holds 1, so only the letter is inserted.
                return kept.length() == end - start ? null : kept;
            }
        }});
    }

    private static boolean isEmoji(int codePoint) {
        int type = Character.getType(codePoint);
        // 补充平面的符号（表情）、私用区、代理字符，以及变体选择符和零宽连接符
        return (codePoint > 0xFFFF && type == Character.OTHER_SYMBOL)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || type == Character.SURROGATE || type == Character.PRIVATE_USE
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }
}
