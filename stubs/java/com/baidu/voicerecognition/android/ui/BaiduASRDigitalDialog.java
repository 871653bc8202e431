// Stand-in for the Baidu voice dialog (com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog), which
// can't be had here. Speech recognition is a device service: this dialog lets the user type the words instead,
// and on 确定 hands them back as the recognition result, under the same key and with the sentence-end
// punctuation the recogniser puts after what was said.
package com.baidu.voicerecognition.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BaiduASRDigitalDialog extends Dialog {
    private final Bundle mParams;
    private DialogRecognitionListener mListener;

    public BaiduASRDigitalDialog(Context context, Bundle params) {
        super(context);
        mParams = params != null ? params : new Bundle();
        setTitle("请说出(输入)要搜索的内容");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText words = new EditText(context);
        words.setHint("输入文字代替语音");
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> texts = new ArrayList<String>();
                // With nothing typed this stub still returns a one-item list holding only 。; the
                // real dialog listens to speech instead.
                texts.add(words.getText().toString() + "。");
                Bundle results = new Bundle();
                results.putStringArrayList(DialogRecognitionListener.RESULTS_RECOGNITION, texts);
                dismiss();
                if (mListener != null) {
                    mListener.onResults(results);
                }
            }
        });
        layout.addView(words);
        layout.addView(ok);
        setContentView(layout);
    }

    public Bundle getParams() {
        return mParams;
    }

    public void setDialogRecognitionListener(DialogRecognitionListener listener) {
        mListener = listener;
    }
}
