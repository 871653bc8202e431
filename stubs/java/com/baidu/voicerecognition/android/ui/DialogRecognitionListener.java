// Stand-in for the Baidu voice dialog's listener (com.baidu.voicerecognition.android.ui.DialogRecognitionListener).
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {
    /** Key of the ArrayList<String> of recognised texts in the results Bundle. */
    String RESULTS_RECOGNITION = "results_recognition";

    void onResults(Bundle results);
}
