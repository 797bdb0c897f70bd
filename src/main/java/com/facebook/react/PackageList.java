package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The packages that React Native's autolinking links into the app. No native library is linked
 * here, so the list holds only React Native's own core package.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  /** Returns a new list on each call, so the caller may add its own packages to it. */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new MainReactPackage()));
  }
}
