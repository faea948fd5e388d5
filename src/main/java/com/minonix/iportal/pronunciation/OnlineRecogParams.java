/*
 * Declares the parameter names for online speech recognition: it adds two string keys, one integer
 * key and one boolean key to the lists inherited from CommonRecogParams.
 */
package com.minonix.iportal.pronunciation;

import android.app.Activity;

import java.util.Arrays;

public class OnlineRecogParams extends CommonRecogParams {
    private static final String TAG = "OnlineRecogParams";

    public OnlineRecogParams(Activity act) {
        super(act);
        stringParams.addAll(Arrays.asList(
                "_language", "_model"
        ));
        intParams.addAll(Arrays.asList(
                "prop"
        ));
        boolParams.addAll(Arrays.asList(
                "disable-punctuation"
        ));
    }

}
