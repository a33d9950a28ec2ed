// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: base activity.
package org.kymjs.kjframe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base activity whose onCreate calls setRootView (set the content view), then initData (read
 * the intent), then initWidget (find and set up views). Click listeners may be the activity.
 */
public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        initData();
        initWidget();
    }

    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    @Override
    public void onClick(View v) {
    }
}
