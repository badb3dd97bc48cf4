/*
 * Empty FileProvider subclass; all of its behaviour comes from the support library class it
 * extends.
 */
package com.draletia.buildingexam.provider;

import android.support.v4.content.FileProvider;

public class MyFileProvider2 extends FileProvider {
}
