/*
 * Stand-in for the T store in-app purchase library's ItemUse (com.feelingk.iap.net): the project
 * only receives it in a listener callback and reads nothing from it.
 */
package com.feelingk.iap.net;

public class ItemUse {
}
