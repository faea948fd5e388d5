/*
 * Adds three string, two integer and two boolean parameter names to the lists inherited from
 * CommonRecogParams, after the parent constructor has run.
 */
package com.minonix.iportal.pronunciation;

import android.app.Activity;

import java.util.Arrays;

public class AllRecogParams extends CommonRecogParams {
    private static final String TAG = "NluRecogParams";

    public AllRecogParams(final Activity ctx) {
        super(ctx);
        stringParams.addAll(Arrays.asList("nlu","_language","_model"));
        intParams.addAll(Arrays.asList("decoder",  "prop"));
        boolParams.addAll(Arrays.asList("disable-punctuation","_nlu_online"));
    }
}
