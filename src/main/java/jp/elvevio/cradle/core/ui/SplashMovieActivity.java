/*
 * Builds a splash screen that plays the movie named by the intent's fileName extra and shows the
 * library version. The layout, its root and the version label are found by resource name. The
 * movie view is created in code, given the file name and a SplashMovieListener bound to this
 * activity, and then added to the root.
 */
package jp.elvevio.cradle.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elvevio.cradle.core.CradleSupport;

public class SplashMovieActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        setContentView(getResources().getIdentifier("splash_movie_activity", "layout",
                getPackageName()));

        RelativeLayout root = (RelativeLayout) findViewById(getResources().getIdentifier(
                "splashRoot", "id", getPackageName()));

        SplashMovieView splashMovieView = new SplashMovieView(this);
        splashMovieView.setFileName(fileName);
        splashMovieView.setListener(new SplashMovieListener(this));

        // The view fills the root and is also centered in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        splashMovieView.setLayoutParams(params);
        // Index 0 puts the movie view first among the root's children, so views from the layout,
        // such as the version label, are drawn over it.
        root.addView(splashMovieView, 0);

        TextView versionTextView = (TextView) findViewById(getResources().getIdentifier(
                "versionTextView", "id", getPackageName()));
        // For example, if getVersion returns 1.2, the label reads "Ver. 1.2".
        versionTextView.setText(String.format("Ver. %s", CradleSupport.getVersion()));
    }
}
