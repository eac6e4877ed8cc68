/*
 * Stand-in for the KT in-app purchase library's API response (com.kt.olleh.inapp.net): the
 * project only receives it in a listener callback and reads nothing from it.
 */
package com.kt.olleh.inapp.net;

public class Response {
}
