/*
 * Empty model type that serves as the element type of the locations a sync reports.
 */
package com.dorbefen.locationmanager.data;

public class LocationModel {
}
