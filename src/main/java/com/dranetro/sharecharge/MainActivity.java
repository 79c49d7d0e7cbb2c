package com.dranetro.sharecharge;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {


  /**
   * Set in onCreate so other code can reach the running activity. It is null until the first
   * onCreate, and it keeps the last activity created.
   */
  public static MainActivity instance;
  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "sharecharge";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    SplashScreen.show(this);
  }

}
