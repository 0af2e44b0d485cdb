package com.hootsuite.nachos;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the nachos chip library's NachoTextView (not served). Plain text field whose
 * "chips" are the pieces of its text between registered terminator characters; suggestions from
 * the adapter replace the token being typed. Only the members the app calls.
 */
public class NachoTextView extends MultiAutoCompleteTextView {
    private final Map<Character, Integer> terminators = new LinkedHashMap<>();

    public NachoTextView(Context context) {
        super(context);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTokenizer(new Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;
                while (i > 0 && !terminators.containsKey(text.charAt(i - 1))) {
                    i--;
                }
                while (i < cursor && text.charAt(i) == ' ') {
                    i++;
                }
                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                while (i < text.length() && !terminators.containsKey(text.charAt(i))) {
                    i++;
                }
                return i;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text + String.valueOf(separator());
            }
        });
    }

    /**
     * This stub stores the behavior argument but never reads it, so every terminator just ends a
     * token in the same way. In the nachos library, the behavior decides which text a terminator
     * turns into chips.
     */
    public void addChipTerminator(char character, int behavior) {
        terminators.put(character, behavior);
    }

    private char separator() {
        return terminators.containsKey(';') ? ';' : terminators.isEmpty() ? ' ' : terminators.keySet().iterator().next();
    }

    /**
     * The chips: the pieces of text closed by a terminator, trimmed, empty pieces dropped. The
     * text still being typed after the last terminator is not a chip yet.
     */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        CharSequence text = getText();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (terminators.containsKey(text.charAt(i)) || (terminators.isEmpty() && text.charAt(i) == ' ')) {
                String value = current.toString().trim();
                if (!value.isEmpty()) {
                    values.add(value);
                }
                current.setLength(0);
            } else {
                current.append(text.charAt(i));
            }
        }
        return values;
    }

    /** Shows the given values as chips, each followed by a terminator. */
    public void setText(List<String> chipValues) {
        if (chipValues == null || chipValues.isEmpty()) {
            setText("");
            return;
        }
        setText(TextUtils.join(String.valueOf(separator()), chipValues) + separator());
    }
}
