/*
 * Stand-in for the KT ARM licence library's general error (com.kaf).
 */
package com.kaf;

public class GeneralException extends Exception {
}
