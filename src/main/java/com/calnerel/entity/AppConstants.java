package com.calnerel.entity;

/**
 * The runtime permissions PermissionRequester knows how to ask for.
 */
public enum AppConstants {
    /**
     * Adding a constant means teaching PermissionRequester how to ask for it.
     */
    LOCATION, SMS, READ_CONTACTS, READ_CONTACTS_AUTOFILLIN, CAMERA, WRITE_EXTERNAL_STORAGE, WRITE_SETTINGS, WRITE_CONTACTS
}
