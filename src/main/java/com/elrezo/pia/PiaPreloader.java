package com.elrezo.pia;

import com.elrezo.android.network.ResourcesPreloader;

// The app's preloader of server pages
public class PiaPreloader extends ResourcesPreloader {
}
