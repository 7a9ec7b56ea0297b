// Stand-in for the in-app banner widget's effects (com.gitonway.lee.niftynotification.lib, not
// served here): only the one used.
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
    /** The banner slides in from the top. */
    slideIn
}
