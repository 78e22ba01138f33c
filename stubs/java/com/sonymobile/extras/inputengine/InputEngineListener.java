/*
 * Replacement (stand-in) for the absent input engine library's InputEngineListener, holding only
 * the callbacks that CostanzaPhoneUtils implements.
 */
package com.sonymobile.extras.inputengine;

/**
 * Told which text or emoticon the user picked on the watch.
 */
public interface InputEngineListener {

    void onTextResourceSelected(int id);

    void onExtraTextSelected(String text);

    void onEmoticonResourceSelected(String text);

    void onError(int errorCode);
}
