// Stand-in for ChatKit's MessageInput (small local replacement): a horizontal LinearLayout with an
// EditText and a send Button. The button passes non-blank text to the InputListener's onSubmit and
// clears the field when that returns true. getInputEditText() and getButton() (as in ChatKit) give
// tests the two views.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private final EditText input;
    private final Button button;
    private InputListener inputListener;

    public MessageInput(Context context) { this(context, null); }

    public MessageInput(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MessageInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // A plain text Button here, while ChatKit's getButton() returns an ImageButton.
        button = new Button(context);
        button.setText("Send");
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (inputListener != null && text.trim().length() > 0 && inputListener.onSubmit(text)) input.setText("");
        });
    }

    public void setInputListener(InputListener inputListener) { this.inputListener = inputListener; }

    public EditText getInputEditText() { return input; }

    public Button getButton() { return button; }
}
