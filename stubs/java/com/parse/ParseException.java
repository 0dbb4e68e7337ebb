// Stand-in for the Parse SDK (ParseException): a failed Parse call.
package com.parse;

public class ParseException extends Exception {
}
