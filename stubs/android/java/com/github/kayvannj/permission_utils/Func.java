/*
 * Stand-in for the permission helper library com.github.kayvannj.permission_utils, which is not
 * served here: the callback run once every requested permission is granted.
 */
package com.github.kayvannj.permission_utils;

public abstract class Func {
    protected abstract void call();
}
