/*
 * Declares the callbacks a segment gets around create, attach, show, hide, stash, detach and
 * destroy, most as a will/did pair.
 */
package com.fenvivex.segment;

public interface SegmentLifeCycleCallback {

    void onWillCreate();

    void onWillReattach();

    void onWillAttach();

    void onDidAttach();

    void onWillRecreate();

    void onWillShow();

    void onDidShow();

    void onWillHide();

    void onDidHide();

    void onWillStash();

    void onDidStash();

    void onWillDetach();

    void onDidReattach();

    void onDidDetach();

    void onWillDestroy();

    void onDidDestroy();

}
