/*
 * Refreshes the health-label screen when its label request returns from the server. It gives both
 * tag layouts fresh adapters and picks which section and commit state to show. It works directly
 * on the activity's package-private views and label lists, so onJsonMap must have built those
 * lists before the server result arrives. The other callback hooks do nothing.
 */
package com.fenvivex.activity;

import android.view.View;

import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.result.NetworkResult;

class SelectHealthCareRefreshCallback extends DefaultObjectTaskCallback {

    final SelectHealthCareTypeActivity activity;

    SelectHealthCareRefreshCallback( SelectHealthCareTypeActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProgressUpdate( ProgressStep step ) {

    }

    @Override
    public void onCancelTask() {

    }

    @Override
    public void onPostResultFromCache( NetworkResult networkResult ) {

    }

    @Override
    public void onPostResultFormServer( NetworkResult networkResult ) {
        // A null result is handled like success. Example: 0 used and 3 unused labels shows only
        // the unused section with commit enabled. If both lists are empty, the second check runs
        // last, so the used section stays visible and commit is disabled. If neither list is
        // empty, visibility is left unchanged.
        if(networkResult==null||networkResult.isSuccess()){

            activity.usedLabelLayout.setAdapter(activity.new usedLabelLayoutAdapter());
            activity.unUsedLabelLayout.setAdapter(activity.new unUsedLabelLayoutAdapter());
            if (activity.usedlabelsList.size()==0){
                activity.usedLabelLayout.setVisibility(View.GONE);
                activity.usedLabelTextView.setVisibility(View.GONE);
                activity.unUsedLabelLayout.setVisibility(View.VISIBLE);
                activity.unUsedLabelTextView.setVisibility(View.VISIBLE);
                activity.commitButton.setEnabled(true);
            }
            if (activity.unUsedlabelsList.size()==0){
                activity.usedLabelLayout.setVisibility(View.VISIBLE);
                activity.usedLabelTextView.setVisibility(View.VISIBLE);
                activity.unUsedLabelLayout.setVisibility(View.GONE);
                activity.unUsedLabelTextView.setVisibility(View.GONE);
                activity.commitButton.setEnabled(false);
            }
        }
    }

}
