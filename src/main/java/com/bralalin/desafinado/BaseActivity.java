/*
 * Base activity that fixes the setup order for every screen. onCreate sets the subclass layout,
 * prepares a detached loading overlay, lets the subclass find its views, then wires a
 * NavigationBar when the layout has one. showLoadingView and hideLoadingView attach and detach
 * that overlay on the window's content frame, and the navigation bar's left button closes the
 * activity.
 */
package com.bralalin.desafinado;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bralalin.view.NavigationBar;

abstract public class BaseActivity extends Activity {
    View loadingView;
    protected NavigationBar navigationBar;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onInitView and the navi_bar lookup, because both look
        // views up in it.
        setContentView(getLayoutRes());
        initLoadingView();
        onInitView();
        if (findViewById(R.id.navi_bar) != null)
            onInitNavigationBar((NavigationBar) findViewById(R.id.navi_bar));
    }

    private void initLoadingView() {
        FrameLayout rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The content frame is passed only to supply layout params and the view is not attached,
        // so the overlay stays hidden until showLoadingView adds it.
        loadingView = LayoutInflater.from(this).inflate(R.layout.activity_loading_view, rootView, false);
    }

    protected void showLoadingView() {
        // Adding a view that already has a parent throws IllegalStateException, so this check
        // makes repeated calls while the overlay is showing add it only once.
        if (loadingView.getParent() == null) {
            FrameLayout rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.addView(loadingView);
        }
    }

    protected void hideLoadingView() {
        FrameLayout rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.removeView(loadingView);
    }

    protected abstract int getLayoutRes();

    // sub class rewrite this to init all view
    protected void onInitView() {

    }

    protected void onInitNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
        // Left click finishes the activity; right and center clicks are ignored unless a subclass
        // overrides this method and sets its own listener.
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onCenterClick(View view) {
            }
        });
    }

    protected void setNavigationTitle(CharSequence title) {
        // Does nothing when the layout had no navi_bar, since navigationBar is then never
        // assigned.
        if (navigationBar != null) {
            navigationBar.setCenterText(title);
        }
    }

    protected void setNavigationTitle(int resId) {
        // getText keeps any styling in the string resource, and the CharSequence overload passes
        // it on unchanged.
        setNavigationTitle(getResources().getText(resId));
    }
}
