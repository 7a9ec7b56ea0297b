/*
 * Holds the address of the upgrade version-check endpoint.
 */
package com.zaldetec.sh;

public interface IConstants {
    String UPGRADE_LINK = "https://update.example/version.php";
}
