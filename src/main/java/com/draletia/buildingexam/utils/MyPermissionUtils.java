/*
 * Asks for the contacts permission at runtime and calls the listener only once it is granted. When
 * it is already granted, the listener runs at once, before the request method returns. Otherwise a
 * view-less fragment is added, asks for the permission when it is created, and removes itself when
 * the answer arrives.
 */
package com.draletia.buildingexam.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.Collections;
import java.util.List;

/**
 * Runtime permissions; the listener is called once the permission is granted.
 */
public class MyPermissionUtils {

    /**
     * The activity must be a FragmentActivity when the permission is missing, or the cast throws
     * ClassCastException.
     */
    public static void requestReadContacts(Activity activity, OnGrantedListener listener) {
        String permission = Manifest.permission.READ_CONTACTS;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted(Collections.singletonList(permission));
        } else {
            // A fragment without a view receives the answer of the request.
            PermissionFragment fragment = new PermissionFragment();
            // onCreate reads these fields, so they are set before the fragment is added.
            fragment.permission = permission;
            fragment.listener = listener;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "permission").commit();
        }
    }

    public interface OnGrantedListener {
        void onGranted(List<String> permissionsGranted);
    }

    public static class PermissionFragment extends Fragment {
        String permission;
        OnGrantedListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The answer comes back to this fragment's onRequestPermissionsResult; the request
            // code is not checked there.
            requestPermissions(new String[]{permission}, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The fragment removes itself whether or not the permission was granted.
            getFragmentManager().beginTransaction().remove(this).commit();
            // An empty result, as when the request is interrupted, counts as a denial, and a
            // denial calls nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onGranted(Collections.singletonList(permission));
            }
        }
    }
}
