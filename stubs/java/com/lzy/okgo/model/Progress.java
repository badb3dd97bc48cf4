// Replacement of OkGo's Progress for this build: how far a download has come (fraction reaches 1 at the end).
package com.lzy.okgo.model;

public class Progress {
    public float fraction;

    public Progress(float fraction) {
        this.fraction = fraction;
    }
}
