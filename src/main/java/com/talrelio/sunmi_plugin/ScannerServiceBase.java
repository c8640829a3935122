/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.talrelio.sunmi_plugin;

public abstract class ScannerServiceBase {}
