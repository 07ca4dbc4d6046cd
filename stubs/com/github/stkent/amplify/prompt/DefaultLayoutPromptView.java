// Replacement for the Amplify library, which no registry here serves: asks whether the user enjoys
// the app and hands the answer to Amplify. Hidden until Amplify shows it.
package com.github.stkent.amplify.prompt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.stkent.amplify.tracking.Amplify;

public class DefaultLayoutPromptView extends LinearLayout {

    public DefaultLayoutPromptView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(VERTICAL);
        setVisibility(GONE);

        TextView questionTextView = new TextView(context);
        questionTextView.setText("Do you enjoy this app?");
        addView(questionTextView);
        addView(createAnswerButton("Yes", true));
        addView(createAnswerButton("No", false));
    }

    private Button createAnswerButton(String text, final boolean positive) {
        Button answerButton = new Button(getContext());
        answerButton.setText(text);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                Amplify.getSharedInstance().onPromptAnswered(getContext(), positive);
            }
        });
        return answerButton;
    }
}
