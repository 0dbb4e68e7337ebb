// Stand-in for the Google Play services Tasks API (OnCompleteListener): told when a Task finishes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
